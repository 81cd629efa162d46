/*
 * Asks for the pixel size and filtering to use when importing an image, then calls
 * MainActivity.importImage. The constructor proposes a starting size whose longer side is 32,
 * scaled to the original's aspect ratio and never larger than the original. Two text watchers keep
 * width and height in proportion while maintainRatio is on; they share changeCount so that an
 * update made by one is not echoed back by the other. The radio buttons set filter, and the Yes
 * button parses, clamps and checks both sizes before importing.
 */
package com.bridaren.pixelartspriteeditor.Dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.bridaren.pixelartspriteeditor.Activities.MainActivity;
import com.bridaren.pixelartspriteeditor.Globals;
import com.bridaren.pixelartspriteeditor.R;

public class ImportImageDialog extends Dialog {
    /**
     * Upper bound on each side of the imported image; the error toasts quote only the width bound.
     */
    private final static int DEFAULT_IMAGE_MAX_WIDTH = 256;
    private final static int DEFAULT_IMAGE_MAX_HEIGHT = 256;
    Context context;
    int originalWidth;
    int originalHeight;
    /**
     * Shared by both watchers. A value of 1 means the next text change was written by the other
     * watcher.
     */
    int changeCount;
    int initialWidth, initialHeight;
    boolean maintainRatio = true;
    boolean filter = true;

    public ImportImageDialog(Context context, int originalWidth, int originalHeight) {
        super(context);
        this.context = context;
        this.originalWidth = originalWidth;
        this.originalHeight = originalHeight;
        // For example, a 100 x 50 original gives 32 x 16 and a 50 x 100 original gives 16 x 32,
        // while a square goes through the else branch and gives 32 x 32. The cast to float keeps
        // the fraction, since 32 / 100 in ints would be 0.
        if (originalWidth > originalHeight) {
            initialWidth = 32;
            initialHeight = (int)(((float)32/ originalWidth) * originalHeight);
        } else {
            initialHeight = 32;
            initialWidth = (int)(((float)32/ originalHeight) * originalWidth);
        }
        // A small original is never enlarged: 20 x 10 would give 32 x 16, which exceeds it, so the
        // size falls back to 20 x 10.
        if (initialWidth > originalWidth || initialHeight > originalHeight) {
            initialWidth = originalWidth;
            initialHeight = originalHeight;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_import);
        setupText();
        setupEditText();
        setupButtons();
        setupCheckbox();
        setupRadioButtons();
    }

    private void setupRadioButtons() {
        RadioButton noFilterRadioButton = findViewById(R.id.filteringNoneRadioButton);
        RadioButton filterRadioButton = findViewById(R.id.filteringBilinearRadioButton);

        // Each button unchecks the other whenever it is checked. Checking one fires the other's
        // listener with false, which sets filter to the same value and re-checks a button that is
        // already checked, so no further event follows.
        noFilterRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked)
                    filter = false;
                else
                    filter = true;
                filterRadioButton.setChecked(!isChecked);
            }
        });
        filterRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked)
                    filter = true;
                else
                    filter = false;
                noFilterRadioButton.setChecked(!isChecked);
            }
        });
    }

    private void setupCheckbox() {
        CheckBox maintainAspectRatioCheckBox = findViewById(R.id.maintainAspectRatioCheckbox);
        maintainAspectRatioCheckBox.setChecked(true);
        // Turning the box off only stops the watchers from writing to the other field; the values
        // already shown stay as they are.
        maintainAspectRatioCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                maintainRatio = isChecked;
            }
        });
    }

    private void setupEditText() {
        final EditText widthEditText = findViewById(R.id.widthEditText);
        widthEditText.setText(Integer.toString(this.initialWidth));
        final EditText heightEditText = findViewById(R.id.heightEditText);
        heightEditText.setText(Integer.toString(this.initialHeight));

        // Both fields were filled before their watchers are attached, so the starting values do
        // not trigger a ratio update.
        widthEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // changeCount is raised only just before writing to the other field. That field's
                // watcher sees changeCount 1, resets it, and does not write back, which stops the
                // two fields from updating each other forever.
                if (changeCount == 0) {
                    try {
                        // A blank or non-numeric field throws here and is ignored, leaving the
                        // other field unchanged. For example, with a 100 x 50 original the ratio
                        // is 0.5, so typing 40 sets height to 20, with the result truncated toward
                        // zero.
                        int value = Integer.parseInt(widthEditText.getText().toString());
                        float ratio = (float) originalHeight / (float) originalWidth;
                        if (maintainRatio) {
                            ++changeCount;
                            heightEditText.setText(Integer.toString((int) (value * ratio)));
                        }
                    } catch (Exception e) {

                    }
                }
                else{
                    changeCount = 0;
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        heightEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Mirrors the width watcher with the inverse ratio: with a 100 x 50 original, a
                // height of 20 sets the width to 40.
                if (changeCount == 0) {
                    try {
                        int value = Integer.parseInt(heightEditText.getText().toString());
                        float ratio = (float) originalWidth / (float) originalHeight;
                        if (maintainRatio) {
                            ++changeCount;
                            widthEditText.setText(Integer.toString((int) (value * ratio)));
                        }
                    } catch (Exception e) {

                    }
                }
                else{
                    changeCount = 0;
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    private void setupText() {
        TextView oldResolutionTextView = findViewById(R.id.oldResolutionTextView);
        oldResolutionTextView.setText("Original Resolution: " + this.originalWidth + " x " + this.originalHeight);
    }

    private void setupButtons() {
        Button yesButton = findViewById(R.id.yesButton);
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The values are read again from the fields at click time, so they include any
                // ratio updates made by the watchers.
                String widthString = ((EditText) findViewById(R.id.widthEditText)).getText().toString();
                String heightString = ((EditText) findViewById(R.id.heightEditText)).getText().toString();

                try {
                    int width = Integer.parseInt(widthString);
                    int height = Integer.parseInt(heightString);
                    boolean tooBig = false;
                    // Values below 1 are raised to 1 without a message; only sizes above the bound
                    // set tooBig.
                    if (width < 1) {
                        width = 1;
                    }
                    else if (width > DEFAULT_IMAGE_MAX_WIDTH) {
                        Globals.log("TOO BIG WIDTH????");

                        width = DEFAULT_IMAGE_MAX_WIDTH;
                        tooBig = true;
                    }
                    if (height < 1) {
                        height = 1;
                    }
                    else if (height > DEFAULT_IMAGE_MAX_HEIGHT) {
                        Globals.log("TOO BIG HEIGHT????");

                        height = DEFAULT_IMAGE_MAX_HEIGHT;
                        tooBig = true;
                    }
                    // When a side was too big, the dialog stays open and nothing is imported. The
                    // clamped values are discarded, and the fields keep what the user typed.
                    if (tooBig) {
                        Globals.log("TOOBIG");
                        Toast.makeText(context, "Image is too large. Resizing to max dimension of " + DEFAULT_IMAGE_MAX_WIDTH, Toast.LENGTH_SHORT).show();
                    }
                    else {
                        ((MainActivity)context).importImage(width, height, filter);
                        dismiss();
                    }

                } catch (Exception e) {
                    // Reached when a field does not parse as an int, and also for any exception
                    // thrown by importImage or by the cast to MainActivity.
                    Globals.log(e.getMessage());
                    Toast.makeText(context, "Each dimension must be a whole number up to " + DEFAULT_IMAGE_MAX_WIDTH, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }

            }
        });
        Button noButton = findViewById(R.id.noButton);
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                dismiss();
            }
        });

    }

}
