/*
 * Asks for the width and height of a new blank image and calls MainActivity.newImage with them.
 * The fields start with the last size saved under the "width" and "height" preferences, and that
 * size is written back only when an image is actually created. The Create button parses both
 * fields and clamps them to the bounds in Constants. If either field exceeded its bound, the
 * button writes the bound back into that field and leaves the dialog open instead.
 */
package com.bridaren.pixelartspriteeditor.Dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bridaren.pixelartspriteeditor.Activities.MainActivity;
import com.bridaren.pixelartspriteeditor.Constants;
import com.bridaren.pixelartspriteeditor.Globals;
import com.bridaren.pixelartspriteeditor.R;
import com.bridaren.pixelartspriteeditor.Utilities.SharedPrefs;

public class NewImageDialog extends Dialog {
    Context context;
    public NewImageDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_new);

        String maxWidthDimension = Integer.toString(Constants.DEFAULT_IMAGE_MAX_WIDTH);
        String maxHeightDimension = Integer.toString(Constants.DEFAULT_IMAGE_MAX_HEIGHT);
        TextView maxResolutionTextView = findViewById(R.id.maxResolutionTextView);
        maxResolutionTextView.setText("Max resolution is " + maxWidthDimension + " x " + maxHeightDimension);

        SharedPrefs prefs = new SharedPrefs(context);
        // Whatever getInt returns for an unset key is shown as it is; the click handler later
        // clamps it just like typed input.
        int defaultWidth = prefs.getInt("width");
        int defaultHeight =  prefs.getInt("height");
        ((EditText) findViewById(R.id.widthEditText)).setText(Integer.toString(defaultWidth));
        ((EditText) findViewById(R.id.heightEditText)).setText(Integer.toString(defaultHeight));

        Button createButton = findViewById(R.id.yesButton);
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String widthString = ((EditText) findViewById(R.id.widthEditText)).getText().toString();
                String heightString = ((EditText) findViewById(R.id.heightEditText)).getText().toString();

                try {
                    boolean widthTooBig = false;
                    boolean heightTooBig = false;
                    int width = Integer.parseInt(widthString);
                    int height = Integer.parseInt(heightString);
                    boolean tooBig = false;
                    // Values below 1 become 1 silently and are used; only values above the bound
                    // count as too big.
                    if (width < 1) {
                        width = 1;
                    } else if (width > Constants.DEFAULT_IMAGE_MAX_WIDTH) {
                        width = Constants.DEFAULT_IMAGE_MAX_WIDTH;
                        tooBig = true;
                        widthTooBig = true;
                    }

                    if (height < 1) {
                        height = 1;
                    }
                    else if (height > Constants.DEFAULT_IMAGE_MAX_HEIGHT) {
                        height = Constants.DEFAULT_IMAGE_MAX_HEIGHT;
                        tooBig = true;
                        heightTooBig = true;
                    }
                    // For example, a width above the bound with a valid height shows the toast and
                    // puts the bound into the width field, so a second tap creates the image at
                    // that width.
                    if (tooBig) {
                        Toast.makeText(context, "Image is too large. Resizing to max dimension of " + Constants.DEFAULT_IMAGE_MAX_WIDTH, Toast.LENGTH_SHORT).show();

                        if (widthTooBig) {

                            ((EditText) findViewById(R.id.widthEditText)).setText(Integer.toString(Constants.DEFAULT_IMAGE_MAX_WIDTH));
                            Globals.log("RESET TO WIDTH");
                        }
                        // height already equals the height bound here, so this writes the bound
                        // into the field just as the width branch does for width.
                        if (heightTooBig)
                            ((EditText) findViewById(R.id.heightEditText)).setText(Integer.toString(height));
                    } else {
                        // Saving before newImage means the next dialog opens with this size.
                        SharedPrefs prefs = new SharedPrefs(context);
                        prefs.writeInt("width", width);
                        prefs.writeInt("height", height);
                        ((MainActivity)context).newImage(width, height);
                        dismiss();
                    }

                } catch (Exception e) {
                    // Reached when a field does not parse as an int, and also for any exception
                    // from newImage or from the cast to MainActivity.
                    Toast.makeText(context, "Each dimension must be a whole number up to " + Constants.DEFAULT_IMAGE_MAX_WIDTH, Toast.LENGTH_SHORT).show();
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
