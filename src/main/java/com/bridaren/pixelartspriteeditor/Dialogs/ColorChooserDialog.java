/*
 * Full-screen color picker that sets the editor's main drawing color. An HSVCircleView reports
 * each color it lands on to onColorChanged, which keeps currentColor and the preview swatch in
 * step. Tapping the swatch writes currentColor into Globals.g_colors[0], tells
 * Globals.g_editorActivity and closes the dialog. Colors saved earlier are read through
 * ColorsDBHelper into a horizontal RecyclerView, and picking one arrives at onColorSelected, which
 * commits that color the same way without going through currentColor. The save button stores
 * currentColor in the database and puts it at the front of the shown list.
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

import com.bridaren.pixelartspriteeditor.Adapters.ISavedColorReceiver;
import com.bridaren.pixelartspriteeditor.Adapters.SavedColorsAdapter;
import com.bridaren.pixelartspriteeditor.Databases.ColorModel;
import com.bridaren.pixelartspriteeditor.Databases.ColorsDBHelper;
import com.bridaren.pixelartspriteeditor.Globals;
import com.bridaren.pixelartspriteeditor.R;
import com.bridaren.pixelartspriteeditor.Views.HSVCircleView;
import com.bridaren.pixelartspriteeditor.Views.Receivers.IHSVCircleViewReceiver;

import java.util.ArrayList;

public class ColorChooserDialog extends Dialog implements IHSVCircleViewReceiver, ISavedColorReceiver {
    Context context;
    HSVCircleView hsvCircleView;
    FrameLayout displayColorButton;
    /**
     * The color the swatch commits. It starts as the constructor's startingColor and after that is
     * set only by onColorChanged, always with full alpha.
     */
    int currentColor;
    RecyclerView colorsRecyclerView;
    SavedColorsAdapter savedColorsAdapter;
    /**
     * The list handed to savedColorsAdapter. The save button prepends to it and then notifies the
     * adapter, so it must exist before that button can be tapped.
     */
    ArrayList<ColorModel> colors;
    FrameLayout saveColorButton;
    public ColorChooserDialog(@NonNull Context context, int startingColor) {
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

        // The save button's click handler uses colors and savedColorsAdapter, which
        // setupRecyclerView creates, so the list is set up before the button.
        setupHSVCircleView();
        setupRecyclerView();
        setupSaveColorButton();
    }

    private void setupHSVCircleView() {
        hsvCircleView = findViewById(R.id.hsvCircleView);
        // Make it slightly smaller than full screen
        int width = (int) (Globals.getScreenWidth((Activity) context) * .75f);
        // The width above casts context to Activity, so this dialog must be built with an
        // Activity. The wheel is made square at three quarters of the screen width; for example,
        // 1080 px gives 810 by 810.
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
                Globals.g_colors[0] = currentColor;
                Globals.g_editorActivity.onColorChanged();
                Globals.g_editorActivity.selectLastTool();
                Globals.g_editorActivity.onColorChanged();
                dismiss();
            }
        });
    }

    private void setupRecyclerView() {
        colorsRecyclerView = findViewById(R.id.savedColorsRecyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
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
                // Inserted at index 0 so the newest color shows first. The in-memory entry carries
                // the row id from dbHelper. Saving the same color twice adds two entries.
                ColorsDBHelper dbHelper = new ColorsDBHelper(context);
                colors.add(0, new ColorModel((int) dbHelper.addColor(currentColor), currentColor));
                savedColorsAdapter.notifyDataSetChanged();
            }
        });

    }

    @Override public void onColorChanged(int color) {
        displayColorButton.setBackgroundColor(color);
        // Only currentColor gets the alpha fix: 0x00FF0000 becomes 0xFFFF0000, while the swatch
        // above shows the raw color.
        currentColor = color | 0xFF000000; // If transparent, brings it back to full alpha.
    }

    @Override public void onColorSelected(int color) {
        displayColorButton.setBackgroundColor(color);
        Globals.g_colors[0] = color;
        // Unlike the swatch tap, picking a saved color also resets Globals.g_currentTool to 0
        // before selectLastTool runs.
        Globals.g_currentTool = 0;
        Globals.g_editorActivity.onColorChanged();
        Globals.g_editorActivity.selectLastTool();
        Globals.g_editorActivity.onColorChanged();
        dismiss();

    }
}
