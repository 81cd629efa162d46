/*
 * Robolectric tests that drive the settings screen and the export/share screen through their real
 * views, starting each test from App.freshProcess(). The settings tests change checkboxes and the
 * background colour dialog, then check the stored SharedPrefs values and what an open editor draws
 * after it resumes. The export tests build an image whose first cell is BLUE and open the export
 * screen from the editor's menu. They then check the preview, the size labels, the PNG written
 * through a document request and the PNG handed to a share intent.
 */
package com.bridaren.pixelartspriteeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.bridaren.pixelartspriteeditor.Activities.EditorActivity;
import com.bridaren.pixelartspriteeditor.Activities.ExportShareActivity;
import com.bridaren.pixelartspriteeditor.Activities.MainActivity;
import com.bridaren.pixelartspriteeditor.Activities.SettingsActivity;
import com.bridaren.pixelartspriteeditor.Databases.ColorsDBHelper;
import com.bridaren.pixelartspriteeditor.Dialogs.ColorChooserSettingsDialog;
import com.bridaren.pixelartspriteeditor.Utilities.SharedPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SettingsExportTest {
	/**
	 * Opaque blue in the ARGB form that Bitmap.getPixel returns, so it can be compared directly
	 * with drawn or decoded pixels.
	 */
	static final int BLUE = 0xff0000ff;

	@Before
	public void setUp() {
		App.freshProcess();
	}

	/**
	 * Pops the next intent that from queued with startActivity, asserts that it targets type, and
	 * runs a new type instance through setup() with that same intent so any extras reach it. If
	 * nothing was started, intent is null and the getComponent call throws.
	 */
	static <T extends Activity> T started(Activity from, Class<T> type) {
		Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * The editor is opened before settings change, so the pause/resume at the end shows whether it
	 * rereads them when it comes back.
	 */
	@Test
	public void settingsPersistAndTheEditorUsesThemOnResume() {
		MainActivity home = App.home();
		ActivityController<EditorActivity> editor = App.newImage(home, 2, 2);
		App.menu(home, R.id.settings);
		SettingsActivity settings = started(home, SettingsActivity.class);
		((CheckBox) settings.findViewById(R.id.pixelPerfectCheckBox)).setChecked(false);
		((CheckBox) settings.findViewById(R.id.showGridCheckBox)).setChecked(false);
		((CheckBox) settings.findViewById(R.id.showTransparencyCheckBox)).setChecked(false);
		View swatch = settings.findViewById(R.id.backgroundColorView);
		swatch.performClick();
		ColorChooserSettingsDialog dialog = (ColorChooserSettingsDialog) App.dialog();
		dialog.onColorChanged(BLUE);
		dialog.findViewById(R.id.saveColorFrameLayout).performClick();
		// Idling lets the saved-colours list lay out, so the row at index 0 exists for the long
		// press.
		App.idle();
		((RecyclerView) dialog.findViewById(R.id.savedColorsRecyclerView)).getChildAt(0).performLongClick();
		// BLUE was the only saved colour, so an empty database shows that a long press deletes the
		// saved colour.
		assertEquals(0, new ColorsDBHelper(settings).getColors().size());
		// Tapping the large display closes the dialog and applies the current colour to the
		// swatch.
		dialog.findViewById(R.id.displayColor).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(BLUE, App.background(swatch));

		SharedPrefs prefs = new SharedPrefs(settings);
		// Checkbox states are stored as ints, 0 for unchecked and 1 for checked, not as booleans.
		assertEquals(0, prefs.getInt("pixelPerfect"));
		assertEquals(0, prefs.getInt("showGrid"));
		assertEquals(0, prefs.getInt("showTransparency"));
		assertEquals(BLUE, prefs.getInt("backgroundColor"));

		editor.pause().resume();
		assertFalse(Globals.g_pixelPerfect);
		View editorView = editor.get().findViewById(R.id.editorView);
		Bitmap shot = App.draw(editorView);
		// Image x 0 and x 0.5 both lie in the first cell, and both show the background. This means
		// neither a grid line nor a checkerboard square is drawn over the unpainted cell.
		assertEquals(BLUE, shot.getPixel((int) EditorTest.screenX(0), (int) EditorTest.screenY(0)));
		assertEquals(BLUE, shot.getPixel((int) EditorTest.screenX(0.5f), (int) EditorTest.screenY(0)));
	}

	@Test
	public void transparencySwitchesTheSwatchAndTappedSavedColourIsStored() {
		// A red colour is saved before the screen opens so that the dialog's list starts with one
		// row.
		new ColorsDBHelper(App.home()).addColor(0xffff0000);
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		View swatch = settings.findViewById(R.id.backgroundColorView);
		CheckBox transparency = settings.findViewById(R.id.showTransparencyCheckBox);
		assertTrue(transparency.isChecked());
		assertFalse(swatch.isEnabled());
		transparency.setChecked(false);
		assertTrue(swatch.isEnabled());
		// The swatch is enabled only while transparency is off, and it starts white when nothing
		// has been stored yet.
		assertEquals(0xffffffff, App.background(swatch));

		swatch.performClick();
		RecyclerView saved = App.dialog().findViewById(R.id.savedColorsRecyclerView);
		App.idle();
		// A plain tap, unlike the long press above, stores the colour at once without the display
		// being tapped.
		saved.getChildAt(0).performClick();
		assertEquals(0xffff0000, new SharedPrefs(settings).getInt("backgroundColor"));
		assertEquals(0xffff0000, App.background(swatch));

		transparency.setChecked(true);
		assertFalse(swatch.isEnabled());
		assertEquals(1, new SharedPrefs(settings).getInt("showTransparency"));
	}

	/**
	 * Makes a width x height image and writes BLUE straight into data[0], the top-left cell, so
	 * that cell can be found in the preview and in the PNGs.
	 */
	ExportShareActivity exportScreen(int width, int height) {
		MainActivity home = App.home();
		EditorActivity editor = App.newImage(home, width, height).get();
		Globals.g_image.data[0] = BLUE;
		App.menu(editor, R.id.exportShare);
		return started(editor, ExportShareActivity.class);
	}

	static Bitmap read(File file) {
		return BitmapFactory.decodeFile(file.getAbsolutePath());
	}

	@Test
	public void exportWritesThePngOfTheChosenSize() {
		ExportShareActivity export = exportScreen(3, 2);
		App.idle();
		View preview = export.findViewById(R.id.previewImageView);
		Bitmap shot = App.draw(preview);
		// Pixels per image cell once the 3x2 image fits the preview. For example, a 300x300 view
		// gives min(100, 150) = 100.
		float scale = Math.min(preview.getWidth() / 3f, preview.getHeight() / 2f);
		// The image is centred, so its left edge is at centre - 1.5*scale and its top at centre -
		// scale. These points are the middle of cell (0,0): with scale 100 that is (50, 100).
		assertEquals(BLUE, shot.getPixel((int) (preview.getWidth() / 2f - scale), (int) (preview.getHeight() / 2f - scale / 2)));
		assertEquals("3x2", ((RadioButton) export.findViewById(R.id.resolution1X)).getText().toString());
		// The labels are 1, 4 and 8 times the image size, whatever the view ids say.
		assertEquals("12x8", ((RadioButton) export.findViewById(R.id.resolution2X)).getText().toString());
		assertEquals("24x16", ((RadioButton) export.findViewById(R.id.resolution4x)).getText().toString());

		((RadioButton) export.findViewById(R.id.resolution2X)).setChecked(true);
		export.findViewById(R.id.exportButton).performClick();
		// Export asks for a target with ACTION_CREATE_DOCUMENT, and the test answers with a file
		// URI in the cache directory.
		ShadowActivity.IntentForResult request = Shadows.shadowOf(export).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CREATE_DOCUMENT, request.intent.getAction());
		File file = new File(export.getCacheDir(), "exported.png");
		Shadows.shadowOf(export).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		assertEquals("Image successfully exported", ShadowToast.getTextOfLatestToast());
		Bitmap png = read(file);
		assertEquals(12, png.getWidth());
		assertEquals(8, png.getHeight());
		// At 2X each cell becomes a 4x4 block, so (3,3) is the last pixel of the blue cell and
		// (4,0) is the first pixel of the transparent cell beside it.
		assertEquals(BLUE, png.getPixel(3, 3));
		assertEquals(0, png.getPixel(4, 0));

		// A path that cannot be written to gives the failure toast rather than an exception.
		Shadows.shadowOf(export).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File("/no/such/folder/x.png"))));
		assertEquals("Could not export file to that location.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void previewOfANarrowImageShowsACheckerboardBehindItsTransparentCells() {
		ExportShareActivity export = exportScreen(1, 4);
		App.idle();
		View preview = export.findViewById(R.id.previewImageView);
		Bitmap shot = App.draw(preview);
		// cell is the side of one cell of the 1x4 image, and the checkerboard squares are an
		// eighth of that. A 400x400 view gives cell 100 and square 12.5.
		float cell = Math.min(preview.getWidth(), preview.getHeight() / 4f), square = cell / 8;
		// centre - cell is the top of row 1, the transparent cell below the blue one. The point is
		// the middle of that cell's top-left checker square, (156, 106) in the example.
		int x = (int) (preview.getWidth() / 2f - cell / 2 + square / 2), y = (int) (preview.getHeight() / 2f - cell + square / 2);
		// The square below and the square to the right differ, so the pattern alternates in both
		// directions.
		assertTrue(shot.getPixel(x, y) != shot.getPixel(x, (int) (y + square)));
		assertTrue(shot.getPixel(x, y) != shot.getPixel((int) (x + square), y));
	}

	@Test
	public void shareSendsToSharePngOfEachLabelledSize() throws Exception {
		ExportShareActivity export = exportScreen(16, 16);
		int[] ids = {R.id.resolution1X, R.id.resolution2X, R.id.resolution4x};
		for (int id : ids) {
			RadioButton option = export.findViewById(id);
			option.setChecked(true);
			export.findViewById(R.id.shareButton).performClick();
			// The started intent is ACTION_SEND itself, so sharing does not wrap it in a chooser
			// intent.
			Intent send = Shadows.shadowOf(export).getNextStartedActivity();
			assertEquals(Intent.ACTION_SEND, send.getAction());
			assertEquals("image/png", send.getType());
			Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
			assertEquals("content", uri.getScheme());
			// Decoding through the content resolver proves the shared URI is readable and holds
			// exactly the labelled size.
			Bitmap png = BitmapFactory.decodeStream(export.getContentResolver().openInputStream(uri));
			assertEquals(option.getText().toString(), png.getWidth() + "x" + png.getHeight());
		}
	}
}
