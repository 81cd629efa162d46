/*
 * Rating dialog that collects a score of one to five stars and free text, then hands both to an
 * IFeedbackReceiver. Tapping a star sets currentStars and redraws all five icons. The OK button
 * reads the text field, passes currentStars and that text to the receiver, and closes the dialog.
 */
package com.bridaren.pixelartspriteeditor.Dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.bridaren.pixelartspriteeditor.Dialogs.Interfaces.IFeedbackReceiver;
import com.bridaren.pixelartspriteeditor.R;

public class FeedbackDialog extends Dialog {
    Context context;
    EditText feedbackEditText;
    /**
     * Stays 1 if no star is tapped. The icons are not redrawn until the first tap, so their first
     * look comes from the layout.
     */
    int currentStars = 1; // 1 -> 5
    private static final int[] STAR_IDS = {
            R.id.star0,
            R.id.star1,
            R.id.star2,
            R.id.star3,
            R.id.star4
    };
    ImageView[] stars;
    Button okButton;
    IFeedbackReceiver receiver;

    public FeedbackDialog(Context context, IFeedbackReceiver receiver) {
        super(context);
        this.context = context;
        this.receiver = receiver;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_feedback);

        setupStars();
        setupEditText();
        setupOkButton();
    }

    private void setupStars() {
        this.stars = new ImageView[5];
        for (int i = 0; i < stars.length; ++i) {
            stars[i] = findViewById(STAR_IDS[i]);
            // The loop index is copied to a final local so that each listener keeps its own star;
            // for example, the third star (index 2) sets currentStars to 3.
            final int index = i;
            stars[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    currentStars = index + 1;
                    highlightStars(currentStars);
                }
            });

        }
    }

    private void setupEditText() {
        this.feedbackEditText = findViewById(R.id.feedbackEditText);
    }

    /**
     * Lights the first count stars and darkens the rest; for example, count 3 lights indices 0 to
     * 2 and darkens 3 and 4.
     */
    private void highlightStars(int count) {
        for (int i = 0; i < count; ++i) {
            stars[i].setImageDrawable(context.getDrawable(R.drawable.icon_star_light));
        }
        for (int i = count; i < stars.length; ++i) {
            stars[i].setImageDrawable(context.getDrawable(R.drawable.icon_star_dark));
        }
    }

    private void setupOkButton() {
        okButton = findViewById(R.id.yesButton);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String feedback = feedbackEditText.getText().toString();
                receiver.onFeedbackReceived(currentStars, feedback);
                dismiss();
            }
        });

    }
}
