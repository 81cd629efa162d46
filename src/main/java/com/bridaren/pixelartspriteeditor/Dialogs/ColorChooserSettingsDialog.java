/*
 * Full-screen color picker that sets the color stored under the "backgroundColor" preference.
 * HSVCircleView reports each color to onColorChanged, which updates currentColor and the preview
 * swatch. Tapping the swatch writes currentColor to SharedPrefs, passes it to the SettingsActivity
 * that opened the dialog, and closes it. Saved colors come from ColorsDBHelper into a horizontal
 * RecyclerView, and choosing one lands in onColorSelected, which stores and reports that color in
 * the same way. The save button adds currentColor to the database and to the front of the list,
 * and context must be a SettingsActivity because both commit paths cast it.
 */
package com.bridaren.pixelartspriteeditor.Dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridaren.pixelartspriteeditor.Activities.SettingsActivity;
import com.bridaren.pixelartspriteeditor.Adapters.ISavedColorReceiver;
import com.bridaren.pixelartspriteeditor.Adapters.SavedColorsAdapter;
import com.bridaren.pixelartspriteeditor.Databases.ColorModel;
import com.bridaren.pixelartspriteeditor.Databases.ColorsDBHelper;
import com.bridaren.pixelartspriteeditor.Globals;
import com.bridaren.pixelartspriteeditor.R;
import com.bridaren.pixelartspriteeditor.Utilities.SharedPrefs;
import com.bridaren.pixelartspriteeditor.Views.HSVCircleView;
import com.bridaren.pixelartspriteeditor.Views.Receivers.IHSVCircleViewReceiver;

import java.util.ArrayList;

public class ColorChooserSettingsDialog extends Dialog implements  IHSVCircleViewReceiver, ISavedColorReceiver {
    Context context;
    HSVCircleView hsvCircleView;
    FrameLayout displayColorButton;
    /**
     * Starts as startingColor. After that, only onColorChanged sets it, always with full alpha.
     */
    int currentColor;
    RecyclerView colorsRecyclerView;
    SavedColorsAdapter savedColorsAdapter;
    /**
     * The list handed to savedColorsAdapter. The save button prepends to it and then notifies the
     * adapter, so setupRecyclerView must have created it first.
     */
    ArrayList<ColorModel> colors;
    FrameLayout saveColorButton;
    public ColorChooserSettingsDialog(@NonNull Context context, int startingColor) {
        super(context);
        this.context = context;
        this.currentColor = startingColor;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.dialog_color_picker);

        // The save button's handler relies on colors and savedColorsAdapter, which
        // setupRecyclerView creates, so the list is set up before the button.
        setupHSVCircleView();
        setupRecyclerView();
        setupSaveColorButton();
    }

    private void setupHSVCircleView() {
        hsvCircleView = findViewById(R.id.hsvCircleView);
        // Make it slightly smaller than full screen
        int width = (int) (Globals.getScreenWidth((Activity) this.context) * .75f);
        // The width above casts this.context to Activity, so the dialog must be built with an
        // Activity. The wheel is square at three quarters of the screen width; for example, 1080
        // px gives 810 by 810.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) hsvCircleView.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = width;
        hsvCircleView.setColor(currentColor);
        hsvCircleView.setReceiver(this);
        displayColorButton = findViewById(R.id.displayColor);
        displayColorButton.setBackgroundColor(currentColor);

        displayColorButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                displayColorButton.setBackgroundColor(currentColor);
                SharedPrefs prefs = new SharedPrefs(context);
                prefs.writeInt("backgroundColor", currentColor);
                ((SettingsActivity)context).onColorChanged(currentColor);
                dismiss();
            }
        });
    }

    private void setupRecyclerView() {
        colorsRecyclerView = findViewById(R.id.savedColorsRecyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.context, LinearLayoutManager.HORIZONTAL, false);
        colorsRecyclerView.setLayoutManager(linearLayoutManager);
        ColorsDBHelper dbHelper = new ColorsDBHelper(context);
        colors = dbHelper.getColors();
        savedColorsAdapter = new SavedColorsAdapter(context, colors, this);
        colorsRecyclerView.setAdapter(savedColorsAdapter);
        savedColorsAdapter.notifyDataSetChanged();
    }

    private void setupSaveColorButton() {
        saveColorButton = findViewById(R.id.saveColorFrameLayout);
        saveColorButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // The newest color goes to index 0 so it shows first. The in-memory entry carries
                // the row id from dbHelper. Saving a color twice stores it twice.
                ColorsDBHelper dbHelper = new ColorsDBHelper(context);
                colors.add(0, new ColorModel((int) dbHelper.addColor(currentColor), currentColor));
                savedColorsAdapter.notifyDataSetChanged();
            }
        });

    }

    @Override public void onColorChanged(int color) {
        displayColorButton.setBackgroundColor(color);
        // For example, 0x00FF0000 is kept as 0xFFFF0000, while the swatch above is given the
        // unmodified color.
        currentColor = color | 0xFF000000; // If transparent, brings it back to full alpha.
    }

    /**
     * A saved color is stored and reported exactly as it comes from the list, without the alpha
     * change that onColorChanged applies.
     */
    @Override public void onColorSelected(int color) {
        displayColorButton.setBackgroundColor(color);
        SharedPrefs prefs = new SharedPrefs(context);
        prefs.writeInt("backgroundColor", color);
        ((SettingsActivity)this.context).onColorChanged(color);
        dismiss();
    }
}
