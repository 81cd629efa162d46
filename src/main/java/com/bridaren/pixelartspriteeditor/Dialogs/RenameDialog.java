/*
 * Shows a full-screen, untitled dialog with the image's current name preselected in a text field.
 * Confirming stores the edited text as the name of imageID through ImagesDBHelper, asks the
 * MainActivity to refresh and closes; cancelling only closes.
 */
package com.bridaren.pixelartspriteeditor.Dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.bridaren.pixelartspriteeditor.Activities.MainActivity;
import com.bridaren.pixelartspriteeditor.Databases.ImagesDBHelper;
import com.bridaren.pixelartspriteeditor.R;

public class RenameDialog extends Dialog {
	Context	context;
	String	initialName;
	int		imageID;
	EditText editText;
	public RenameDialog(Context context, String name, int imageID) {
		super(context);
		this.context = context;
		this.initialName = name;
		this.imageID = imageID;
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before setContentView, as Android requires, so
		// this call stays ahead of the layout.
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		// Fullscreen dialog window
		getWindow().setFlags(  
				WindowManager.LayoutParams.FLAG_FULLSCREEN,  
				WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		setContentView(R.layout.dialog_rename);
		
		editText = findViewById(R.id.nameEditText);
		editText.setText(this.initialName);
		editText.requestFocus();
		// Selecting the whole prefilled name lets the first keystroke replace it.
		editText.selectAll();
		
		findViewById(R.id.yesButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Whatever the field holds when the button is tapped is saved, including an empty
				// string.
				String newName = ((EditText)findViewById(R.id.nameEditText)).getText().toString();
				// The context must be a MainActivity, since confirming casts it to one for the
				// refresh below.
				ImagesDBHelper dbHelper = new ImagesDBHelper(context);
				// The name is stored before invalidateView and dismiss, so the refresh is
				// requested only after the database update has run.
				dbHelper.updateImageName(imageID, newName);
				((MainActivity)context).invalidateView();
				dismiss();
			}
		});
		
		findViewById(R.id.noButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
