/*
 * Helpers that drive the app through Robolectric as a user would. They reset the static Globals,
 * build MainActivity, and store images through ImagesDBHelper. They click the floating button and
 * fill the new-image dialog, then build EditorActivity from the Intent that home started. Views
 * are found by resource id and cast to the widget type each caller expects. idle advances the main
 * looper so posted work, such as RecyclerView layout, runs before rows are read, and row calls it
 * itself.
 */
package com.bridaren.pixelartspriteeditor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.bridaren.pixelartspriteeditor.Activities.EditorActivity;
import com.bridaren.pixelartspriteeditor.Activities.MainActivity;
import com.bridaren.pixelartspriteeditor.Databases.ImagesDBHelper;
import com.bridaren.pixelartspriteeditor.Image.Image;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Drives the app as a user does, for the tests. */
class App {
	/** Globals outlive an activity, as they do in the app's process; each test starts a fresh process. */
	static void freshProcess() {
		// Only these five fields are reset here; other Globals fields, such as colours or camera
		// state, keep what the last test left.
		Globals.g_image = null;
		Globals.g_interstitialAd = null;
		Globals.g_mobileAdsInitialized = false;
		Globals.g_showInterstitial = false;
		Globals.g_previewMode = false;
	}

	static MainActivity home() {
		// setup() takes the activity through create, start and resume and makes it visible, so its
		// views are laid out and clickable.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * addImage takes only the name, so the pixels reach it through Globals.g_image, which is
	 * cleared again afterwards so the next activity starts with no current image.
	 */
	static void saveImage(String name, int width, int height, int... pixels) {
		ImagesDBHelper helper = new ImagesDBHelper(RuntimeEnvironment.getApplication());
		Globals.g_image = new Image(helper.getNextID(), name, width, height, null, 0);
		// A pixels array longer than width*height makes arraycopy throw; a shorter one leaves the
		// trailing cells as the Image constructor set them.
		System.arraycopy(pixels, 0, Globals.g_image.data, 0, pixels.length);
		helper.addImage(name);
		Globals.g_image = null;
	}

	static void idle() {
		// Runs main-looper tasks due within the next 20 ms; work scheduled later stays pending.
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	static View row(MainActivity home, int position) {
		idle();
		// getChildAt counts attached child views, not adapter positions; the two agree only while
		// the list is unscrolled and the row is on screen.
		return ((RecyclerView) home.findViewById(R.id.recyclerView)).getChildAt(position);
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Picks an item of the activity's toolbar menu. */
	static void menu(Activity activity, int id) {
		// Calling the handler directly reaches overflow items without opening the menu; findItem
		// gives null for an id the menu lacks.
		activity.onOptionsItemSelected(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(id));
	}

	/** Draws the view as the screen shows it. */
	static Bitmap draw(View view) {
		// createBitmap rejects a zero width or height, so the view must already be laid out.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	static int background(View view) {
		// Throws ClassCastException if the background is anything but a plain ColorDrawable.
		return ((ColorDrawable) view.getBackground()).getColor();
	}

	static Dialog dialog() {
		// The latest dialog shown since the last reset, possibly one already dismissed, or null if
		// none.
		return ShadowDialog.getLatestDialog();
	}

	static void type(Dialog dialog, int id, String text) {
		((EditText) dialog.findViewById(id)).setText(text);
	}

	/** Opens the editor that home started last, as Android would. */
	static ActivityController<EditorActivity> startedEditor(MainActivity home) {
		// getNextStartedActivity removes the intent it returns, so a second call without a new
		// start gives null.
		Intent intent = Shadows.shadowOf(home).getNextStartedActivity();
		return Robolectric.buildActivity(EditorActivity.class, intent).setup();
	}

	/** FAB, size, Create: the editor on a new transparent image. */
	static ActivityController<EditorActivity> newImage(MainActivity home, int width, int height) {
		// Each dialog() call below re-reads the latest dialog, which is the new-image dialog this
		// click opened.
		home.findViewById(R.id.fab).performClick();
		type(dialog(), R.id.widthEditText, Integer.toString(width));
		type(dialog(), R.id.heightEditText, Integer.toString(height));
		dialog().findViewById(R.id.yesButton).performClick();
		return startedEditor(home);
	}
}
