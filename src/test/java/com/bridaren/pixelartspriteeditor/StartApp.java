/*
 * Builds MainActivity through its full start-up, saves the drawn window as a PNG and prints the
 * home list. It asserts nothing, so it fails only if something throws.
 */
package com.bridaren.pixelartspriteeditor;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bridaren.pixelartspriteeditor.Activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start on this host: launches MainActivity as Android would, draws its window into
 * target/screens/main.png and prints what the home screen lists. Run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Bitmap screen = App.draw(activity.getWindow().getDecorView());
		File file = new File("target/screens/main.png");
		// Creates target/screens under the working directory, since FileOutputStream fails when
		// the parent folder is missing.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		System.out.println("Screen: " + activity.getTitle() + " (" + file.getAbsolutePath() + ")");
		RecyclerView list = activity.findViewById(R.id.recyclerView);
		System.out.println("Saved images: " + list.getAdapter().getItemCount());
		// Only rows laid out as child views are printed, which can be fewer than the adapter count
		// above.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			System.out.println("  " + ((TextView) row.findViewById(R.id.titleTextView)).getText() + " | "
					+ ((TextView) row.findViewById(R.id.dateTextView)).getText() + " | "
					+ ((TextView) row.findViewById(R.id.resolutionTextVIew)).getText());
		}
	}
}
