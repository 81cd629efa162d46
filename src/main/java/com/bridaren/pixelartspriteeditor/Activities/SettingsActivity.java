/*
 * Settings screen that binds three checkboxes to 1/0 integer preferences: pixelPerfect, showGrid
 * and showTransparency. Each setup method sets the box from the stored value, and its listener
 * writes the new value on every change. While showTransparency is on, the background-color
 * controls are greyed out and disabled. While it is off, they show the stored backgroundColor, and
 * tapping the swatch opens ColorChooserSettingsDialog with that color.
 */
package com.bridaren.pixelartspriteeditor.Activities;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bridaren.pixelartspriteeditor.Dialogs.ColorChooserSettingsDialog;
import com.bridaren.pixelartspriteeditor.R;
import com.bridaren.pixelartspriteeditor.Utilities.SharedPrefs;

public class SettingsActivity extends AppCompatActivity {

	// Views
	@Nullable
	Toolbar toolbar;

	@Nullable
	CheckBox showTransparencyCheckBox;

	@Nullable
	CheckBox showGridCheckBox;

	@Nullable
	CheckBox pixelPerfectCheckBox;

	@Nullable
	ColorChooserSettingsDialog colorDialog;

	@Nullable
	View backgroundColorFrame, backgroundColorView;

	@Nullable
	TextView backgroundColorTextView;

	/**
	 * Kept so the anonymous listeners, where this is the listener, can build SharedPrefs and
	 * dialogs from the activity.
	 */
	@Nullable
	Activity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);

		activity = this;

		toolbar = findViewById(R.id.toolbar);
		toolbar.setTitleTextColor(Color.WHITE);
		setSupportActionBar(toolbar);
		// Shows the up arrow on the toolbar that was just installed as the support action bar.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		setupPixelPerfect();
		setupGrid();
		setupTransparency();
	}

	private void setupPixelPerfect() {
		pixelPerfectCheckBox = findViewById(R.id.pixelPerfectCheckBox);
		pixelPerfectCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				SharedPrefs sp = new SharedPrefs(activity);
				if (isChecked) {
					sp.writeInt("pixelPerfect", 1);
				}
				else {
					sp.writeInt("pixelPerfect", 0);
				}
			}
		});
		// The listener is attached before setChecked, so setting the stored state can fire it. It
		// then writes back the same value it just read.
		SharedPrefs sp = new SharedPrefs(activity);
		if (sp.getInt("pixelPerfect") == 1) {
			pixelPerfectCheckBox.setChecked(true);
		}
		else {
			pixelPerfectCheckBox.setChecked(false);
		}
	}

	private void setupGrid() {
		showGridCheckBox = findViewById(R.id.showGridCheckBox);
		showGridCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				SharedPrefs sp = new SharedPrefs(activity);
				if (isChecked) {
					sp.writeInt("showGrid", 1);
				}
				else {
					sp.writeInt("showGrid", 0);
				}
			}
		});
		SharedPrefs sp = new SharedPrefs(this);
		if (sp.getInt("showGrid") == 1) {
			showGridCheckBox.setChecked(true);
		}
		else {
			showGridCheckBox.setChecked(false);
		}
	}

	private void setupTransparency() {
		backgroundColorFrame = findViewById(R.id.backgroundColorFrame);
		backgroundColorView = findViewById(R.id.backgroundColorView);
		backgroundColorTextView = findViewById(R.id.backgroundColorTextView);
		showTransparencyCheckBox = findViewById(R.id.showTransparencyCheckBox);

		SharedPrefs sharedPrefs = new SharedPrefs(this);
		// Here the box is set before its listener exists, so only enableTransparencyViews runs for
		// the initial state.
		if (sharedPrefs.getInt("showTransparency") == 1) {
			showTransparencyCheckBox.setChecked(true);
			enableTransparencyViews(false);
		}
		else {
			showTransparencyCheckBox.setChecked(false);
			enableTransparencyViews(true);
		}

		showTransparencyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				SharedPrefs sp = new SharedPrefs(activity);
				if (isChecked) {
					sp.writeInt("showTransparency", 1);
					enableTransparencyViews(false);
				}
				else {
					sp.writeInt("showTransparency", 0);
					enableTransparencyViews(true);
				}
			}
		});

		// Only reacts while enabled, that is, while showTransparency is off. The dialog opens on
		// the currently stored color.
		backgroundColorView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				SharedPrefs sp = new SharedPrefs(activity);
				int colorChoice = sp.getInt("backgroundColor");
				colorDialog = new ColorChooserSettingsDialog(activity, colorChoice);
				colorDialog.show();
			}
		});
	}

	/**
	 * @param isEnable true shows the stored background color, false greys the views out
	 */
	private void enableTransparencyViews(boolean isEnable) {
		// Reads backgroundColor only in the enabled branch. The disabled branch paints all three
		// views one fixed color.
		SharedPrefs sp = new SharedPrefs(this);

		if (isEnable) {
			backgroundColorFrame.setBackgroundColor(Color.WHITE);
			backgroundColorTextView.setTextColor(Color.WHITE);
			backgroundColorView.setBackgroundColor(sp.getInt("backgroundColor"));
			backgroundColorView.setEnabled(true);
		}
		else {
			backgroundColorFrame.setBackgroundColor(0xff666666);
			backgroundColorTextView.setTextColor(0xff666666);
			backgroundColorView.setBackgroundColor(0xff666666);
			backgroundColorView.setEnabled(false);
		}
	}

	/**
	 * Repaints the swatch with the given color. Nothing in this method writes the color to
	 * SharedPrefs.
	 */
	public void onColorChanged(int color) {
		backgroundColorView.setBackgroundColor(color);
	}
}
