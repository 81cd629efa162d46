/*
 * Robolectric tests of the home screen. They cover the list of stored images, the new-image and
 * import dialogs with their size rules, and the per-row popup for rename, duplicate and delete.
 * They also cover the launch-count prompt, the store links and the ads. Import pictures are
 * written to the cache directory and served by GalleryProvider under the gallery authority, then
 * delivered as a picker result. Each test resets Globals first and checks what the UI stored
 * through its own ImagesDBHelper.
 */
package com.bridaren.pixelartspriteeditor;

import static com.bridaren.pixelartspriteeditor.App.dialog;
import static com.bridaren.pixelartspriteeditor.App.row;
import static com.bridaren.pixelartspriteeditor.App.text;
import static com.bridaren.pixelartspriteeditor.App.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.bridaren.pixelartspriteeditor.Activities.EditorActivity;
import com.bridaren.pixelartspriteeditor.Activities.MainActivity;
import com.bridaren.pixelartspriteeditor.Adapters.Models.ImageModel;
import com.bridaren.pixelartspriteeditor.Databases.ImagesDBHelper;
import com.bridaren.pixelartspriteeditor.Dialogs.FeedbackDialog;
import com.bridaren.pixelartspriteeditor.Dialogs.ImportImageDialog;
import com.bridaren.pixelartspriteeditor.Dialogs.NewImageDialog;
import com.bridaren.pixelartspriteeditor.Image.Image;
import com.bridaren.pixelartspriteeditor.Utilities.SharedPrefs;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
	ImagesDBHelper db;

	@Before
	public void setUp() {
		App.freshProcess();
		db = new ImagesDBHelper(RuntimeEnvironment.getApplication());
	}

	static void rowMenu(MainActivity home, int position, int item) {
		// The row's icon opens a popup window, not a dialog, so the item is looked up in the
		// latest popup's content view.
		row(home, position).findViewById(R.id.removeImageImageView).performClick();
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
	}

	static void answer(int button) {
		((AlertDialog) dialog()).getButton(button).performClick();
		App.idle();
	}

	@Test
	public void homeScreenListsSavedImagesNewestFirst() {
		App.saveImage("first", 16, 8);
		// No pixels are given, so both images keep the pixels the Image constructor gives them;
		// the later save gets the next id.
		App.saveImage("second", 4, 32);

		MainActivity home = App.home();

		assertEquals(2, ((RecyclerView) home.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
		View top = row(home, 0);
		// "second", stored last, is expected on top: the newest comes first.
		assertEquals("second", text(top, R.id.titleTextView));
		assertEquals("Size: 4 x 32", text(top, R.id.resolutionTextVIew));
		assertTrue(text(top, R.id.dateTextView).startsWith("Modified: "));
		assertEquals("first", text(row(home, 1), R.id.titleTextView));
		assertEquals(View.VISIBLE, home.findViewById(R.id.fab).getVisibility());
		Menu menu = ((Toolbar) home.findViewById(R.id.toolbar)).getMenu();
		assertEquals("Import", menu.findItem(R.id.importImage).getTitle().toString());
		assertEquals("Write a review", menu.findItem(R.id.writeAReview).getTitle().toString());
		// The first launch is expected to write the default width of 16 to SharedPrefs.
		assertEquals(16, new SharedPrefs(home).getInt("width"));
	}

	@Test
	public void defaultsAreWrittenOncePerInstall() {
		App.home();
		// Overwriting width between launches checks that defaults are written on the first launch
		// only, while launchCount counts both launches.
		new SharedPrefs(RuntimeEnvironment.getApplication()).writeInt("width", 40);
		App.home();
		assertEquals(40, new SharedPrefs(RuntimeEnvironment.getApplication()).getInt("width"));
		assertEquals(2, new SharedPrefs(RuntimeEnvironment.getApplication()).getInt("launchCount"));
	}

	@Test
	public void newImageOpensTheEditorAndRemembersTheSize() {
		MainActivity home = App.home();
		home.findViewById(R.id.fab).performClick();
		Dialog dialog = dialog();
		assertEquals("16", ((EditText) dialog.findViewById(R.id.widthEditText)).getText().toString());
		type(dialog, R.id.widthEditText, "8");
		type(dialog, R.id.heightEditText, "4");
		dialog.findViewById(R.id.yesButton).performClick();
		// Create closes the dialog and starts the editor, which startedEditor builds from that
		// intent.
		assertFalse(dialog.isShowing());

		App.startedEditor(home);
		assertEquals(8, Globals.g_image.width);
		assertEquals(4, Globals.g_image.height);
		assertArrayEquals(new int[32], Globals.g_image.data);

		// Reopening the dialog is expected to offer the last size used, 8 x 4.
		App.menu(home, R.id.newImage);
		assertEquals("8", ((EditText) dialog().findViewById(R.id.widthEditText)).getText().toString());
		assertEquals("4", ((EditText) dialog().findViewById(R.id.heightEditText)).getText().toString());
	}

	@Test
	public void newImageDialogRulesForSizes() {
		MainActivity home = App.home();
		NewImageDialog dialog = new NewImageDialog(home);
		dialog.show();
		View create = dialog.findViewById(R.id.yesButton);

		type(dialog, R.id.widthEditText, "10");
		type(dialog, R.id.heightEditText, "300");
		// Height 300 keeps the dialog open, clamps the field to 256 and tells the user why.
		create.performClick();
		assertTrue(dialog.isShowing());
		assertEquals("256", ((EditText) dialog.findViewById(R.id.heightEditText)).getText().toString());
		assertEquals("Image is too large. Resizing to max dimension of 256", ShadowToast.getTextOfLatestToast());

		type(dialog, R.id.widthEditText, "ten");
		ShadowToast.reset();
		// Non-numeric input keeps the dialog open and starts nothing.
		create.performClick();
		assertTrue(dialog.isShowing());
		assertEquals("Each dimension must be a whole number up to 256", ShadowToast.getTextOfLatestToast());
		assertNull(Shadows.shadowOf(home).getNextStartedActivity());

		type(dialog, R.id.widthEditText, "0");
		type(dialog, R.id.heightEditText, "-3");
		// Zero and negative sizes are not refused but raised to 1, and they reach the editor as
		// string extras.
		create.performClick();
		assertFalse(dialog.isShowing());
		Intent intent = Shadows.shadowOf(home).getNextStartedActivity();
		assertEquals("1", intent.getStringExtra("width"));
		assertEquals("1", intent.getStringExtra("height"));

		dialog = new NewImageDialog(home);
		dialog.show();
		// The noButton closes the dialog.
		dialog.findViewById(R.id.noButton).performClick();
		assertFalse(dialog.isShowing());
	}

	static Uri picture(int width, int height, int color) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		return picture(bitmap, Bitmap.CompressFormat.PNG);
	}

	static Uri picture(Bitmap bitmap, Bitmap.CompressFormat format) throws Exception {
		// Every call writes the same cache file, "picked", so each picture replaces the last. The
		// URI carries that file's absolute path, which GalleryProvider reads back.
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(format, 100, out);
		}
		return Uri.parse("content://gallery" + file.getAbsolutePath());
	}

	/** Import from the menu, the picture picked in the gallery: the dialog that asks for the size. */
	static Dialog imported(MainActivity home, Uri picture) {
		App.menu(home, R.id.importImage);
		// receiveResult hands the picker's answer to the activity as if a picture had been chosen.
		Intent pick = Shadows.shadowOf(home).getNextStartedActivityForResult().intent;
		Shadows.shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
		return dialog();
	}

	@Test
	public void importFromGalleryOpensTheEditorWithTheScaledPicture() throws Exception {
		Robolectric.setupContentProvider(GalleryProvider.class, "gallery");
		MainActivity home = App.home();
		App.menu(home, R.id.importImage);
		ShadowActivity.IntentForResult pick = Shadows.shadowOf(home).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals("image/*", pick.intent.getType());

		// A 2048x512 picture is expected to be reported as 1024 x 256, half size in each
		// direction, with a proposed size of 32 x 8, keeping the 4:1 ratio.
		Shadows.shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture(2048, 512, 0xff00ff00)));
		Dialog dialog = dialog();
		assertTrue(dialog instanceof ImportImageDialog);
		assertEquals("Original Resolution: 1024 x 256", text(dialog.getWindow().getDecorView(), R.id.oldResolutionTextView));
		assertEquals("32", ((EditText) dialog.findViewById(R.id.widthEditText)).getText().toString());
		assertEquals("8", ((EditText) dialog.findViewById(R.id.heightEditText)).getText().toString());
		dialog.findViewById(R.id.yesButton).performClick();

		App.startedEditor(home);
		assertEquals(32, Globals.g_image.width);
		assertEquals(8, Globals.g_image.height);
		// Index 100 is cell (4,3) of the 32-wide image, inside the solid green picture.
		assertEquals(0xff00ff00, Globals.g_image.data[100]);
		// The import gets id 1, the first id of an empty database.
		assertEquals(1, Globals.g_image.id);
	}

	@Test
	public void importSizeFieldsKeepTheRatioAfterAFieldWasEmptied() throws Exception {
		Robolectric.setupContentProvider(GalleryProvider.class, "gallery");
		MainActivity home = App.home();
		Dialog dialog = imported(home, picture(90, 150, 0xff00ff00));
		EditText width = dialog.findViewById(R.id.widthEditText);
		EditText height = dialog.findViewById(R.id.heightEditText);
		// Deleting both digits of 19 empties the field. Typing 9 must still give height 15, since
		// 9 * 150 / 90 = 15 keeps the picture's ratio.
		assertEquals("19", width.getText().toString());
		width.getText().delete(1, 2);
		width.getText().delete(0, 1);
		width.getText().append("9");
		assertEquals("15", height.getText().toString());

		CheckBox keepRatio = dialog.findViewById(R.id.maintainAspectRatioCheckbox);
		// With the ratio off, width 45 is set alone. Once it is back on, height 90 gives width 90
		// * 90 / 150 = 54, so the ratio comes from the picture, not from the fields.
		keepRatio.setChecked(false);
		width.setText("45");
		keepRatio.setChecked(true);
		height.setText("90");
		assertEquals("54", width.getText().toString());
		dialog.findViewById(R.id.yesButton).performClick();
		App.startedEditor(home);
		assertEquals(54, Globals.g_image.width);
		assertEquals(90, Globals.g_image.height);
	}

	@Test
	public void importTurnsAPhotoAsItsExifOrientationSays() throws Exception {
		Robolectric.setupContentProvider(GalleryProvider.class, "gallery");
		MainActivity home = App.home();
		Bitmap photo = Bitmap.createBitmap(60, 30, Bitmap.Config.ARGB_8888);
		photo.eraseColor(0xff0000ff);
		// Red fills the top-left quarter of a 60x30 blue photo.
		Canvas topLeft = new Canvas(photo);
		topLeft.clipRect(0, 0, 30, 15);
		topLeft.drawColor(0xffff0000);
		Uri jpeg = picture(photo, Bitmap.CompressFormat.JPEG);
		ExifInterface exif = new ExifInterface(jpeg.getPath());
		// ORIENTATION_ROTATE_90 says the photo is shown turned a quarter turn clockwise, so 60x30
		// is expected to read as 30 x 60.
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, Integer.toString(ExifInterface.ORIENTATION_ROTATE_90));
		exif.saveAttributes();

		Dialog dialog = imported(home, jpeg);
		assertEquals("Original Resolution: 30 x 60", text(dialog.getWindow().getDecorView(), R.id.oldResolutionTextView));
		dialog.findViewById(R.id.yesButton).performClick();
		App.startedEditor(home);
		// After the clockwise turn the red top-left corner ends at the top right. Cell 15, the
		// last of the top row in the 16-wide image, is red, and cell 0 is blue. The loose bounds
		// allow for JPEG loss.
		assertEquals(16, Globals.g_image.width);
		assertEquals(32, Globals.g_image.height);
		assertTrue(Color.red(Globals.g_image.data[15]) > 200 && Color.blue(Globals.g_image.data[15]) < 60);
		assertTrue(Color.blue(Globals.g_image.data[0]) > 200 && Color.red(Globals.g_image.data[0]) < 60);
	}

	@Test
	public void importWithoutPictureOrCursorOpensNothing() throws Exception {
		Robolectric.setupContentProvider(GalleryProvider.class, "gallery");
		MainActivity home = App.home();
		App.menu(home, R.id.importImage);
		Intent pick = Shadows.shadowOf(home).getNextStartedActivityForResult().intent;

		// A cancelled pick with no data must open no dialog and show no toast.
		Shadows.shadowOf(home).receiveResult(pick, Activity.RESULT_CANCELED, null);
		assertNull(dialog());
		assertEquals(0, ShadowToast.shownToastCount());

		// When the provider gives no cursor, home is expected to show a toast and open no dialog.
		Shadows.shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/missing")));
		assertNull(dialog());
		assertEquals("Cursor NULL!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void importDialogProposesSizeAndKeepsRatio() {
		MainActivity home = App.home();
		ImportImageDialog dialog = new ImportImageDialog(home, 640, 480);
		dialog.show();
		EditText width = dialog.findViewById(R.id.widthEditText);
		EditText height = dialog.findViewById(R.id.heightEditText);
		// For 640x480 the proposed height is 24.
		assertEquals("24", height.getText().toString());
		// Width 64 gives height 64 * 480 / 640 = 48; height 300 then gives width 300 * 640 / 480 =
		// 400.
		width.setText("64");
		assertEquals("48", height.getText().toString());
		height.setText("300");
		assertEquals("400", width.getText().toString());
		// 400 exceeds 256, so Create is refused with the too-large message and the dialog stays
		// open.
		dialog.findViewById(R.id.yesButton).performClick();
		assertTrue(dialog.isShowing());
		assertEquals("Image is too large. Resizing to max dimension of 256", ShadowToast.getTextOfLatestToast());

		((CheckBox) dialog.findViewById(R.id.maintainAspectRatioCheckbox)).setChecked(false);
		// With the ratio unchecked the fields change on their own; an empty height is refused as
		// not a whole number.
		width.setText("10");
		assertEquals("300", height.getText().toString());
		height.setText("");
		dialog.findViewById(R.id.yesButton).performClick();
		assertTrue(dialog.isShowing());
		assertEquals("Each dimension must be a whole number up to 256", ShadowToast.getTextOfLatestToast());

		// A 16x8 picture is proposed at its own size.
		dialog = new ImportImageDialog(home, 16, 8);
		dialog.show();
		assertEquals("16", ((EditText) dialog.findViewById(R.id.widthEditText)).getText().toString());
		assertEquals("8", ((EditText) dialog.findViewById(R.id.heightEditText)).getText().toString());
	}

	@Test
	public void tappingARowOpensThatImage() {
		// The last pixel, 0x80ff0000, is half transparent, so loading must keep both the alpha and
		// the order of pixels.
		App.saveImage("sprite", 3, 2, 0xff112233, 0, 0, 0, 0, 0x80ff0000);
		MainActivity home = App.home();
		row(home, 0).findViewById(R.id.mainContainer).performClick();

		App.startedEditor(home);
		assertEquals("sprite", Globals.g_image.name);
		assertEquals(3, Globals.g_image.width);
		assertArrayEquals(new int[]{0xff112233, 0, 0, 0, 0, 0x80ff0000}, Globals.g_image.data);
	}

	@Test
	public void renameStoresTheNameAndListsIt() {
		App.saveImage("old", 2, 2);
		MainActivity home = App.home();
		// Picks the rename item from row 0's popup.
		rowMenu(home, 0, R.id.renameLinearLayout);
		type(dialog(), R.id.nameEditText, "new name");
		dialog().findViewById(R.id.yesButton).performClick();

		assertEquals("new name", db.getImages().get(0).name);
		assertEquals("new name", text(row(home, 0), R.id.titleTextView));
	}

	@Test
	public void duplicateAddsACopyWithTheNextId() {
		App.saveImage("hero", 2, 1, 0xff0000ff, 0xffff0000);
		MainActivity home = App.home();
		rowMenu(home, 0, R.id.duplicateLinearLayout);

		ArrayList<ImageModel> images = db.getImages();
		assertEquals(2, images.size());
		// The copy gets id 2 and is listed first, with the same name and pixel bytes.
		assertEquals(2, images.get(0).id);
		assertEquals("hero", images.get(0).name);
		assertArrayEquals(db.getImageBytes(1), db.getImageBytes(2));
		assertEquals(2, ((RecyclerView) home.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
	}

	@Test
	public void deleteAsksAndRemovesOnlyOnYes() {
		App.saveImage("keep", 1, 1);
		App.saveImage("drop", 1, 1);
		MainActivity home = App.home();
		RecyclerView list = home.findViewById(R.id.recyclerView);

		// Newest first, row 1 is "keep". Answering no leaves both rows, and then yes on row 0,
		// "drop", removes it from the database and the adapter.
		rowMenu(home, 1, R.id.deleteLinearLayout);
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(2, db.getImages().size());

		rowMenu(home, 0, R.id.deleteLinearLayout);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, db.getImages().size());
		assertEquals("keep", db.getImages().get(0).name);
		assertEquals(1, list.getAdapter().getItemCount());
	}

	@Test
	public void imageModelCapsThumbnailAt256() {
		// The byte arrays hold 4 bytes per pixel. A 512x128 image scales to 256x64, keeping 4:1,
		// while 20x10 is under the cap and stays as it is.
		ImageModel model = new ImageModel(1, 512, 128, 0, "wide", new byte[512 * 128 * 4]);
		assertEquals(256, model.thumbnail.getWidth());
		assertEquals(64, model.thumbnail.getHeight());
		model = new ImageModel(1, 20, 10, 0, "small", new byte[20 * 10 * 4]);
		assertEquals(20, model.thumbnail.getWidth());
	}

	@Test
	public void firstImageSavedTwiceStaysOneRow() {
		assertEquals(1, db.getNextID());
		Globals.g_image = new Image(db.getNextID(), "one", 2, 2, null, 0);
		// addImage returns the row id. Saving again with the same id updates that row, with its
		// new size and pixels, instead of adding another.
		assertEquals(1, db.addImage("one"));
		Globals.g_image.data[3] = 0xff00ff00;
		Globals.g_image.width = 4;
		Globals.g_image.height = 1;
		db.addImage("one");

		ArrayList<ImageModel> images = db.getImages();
		assertEquals(1, images.size());
		assertEquals(4, images.get(0).width);
		assertEquals(0xff00ff00, images.get(0).thumbnail.getPixel(3, 0));
		// getNextID moves on to 2 only once a row with id 1 exists.
		assertEquals(2, db.getNextID());
	}

	@Test
	public void writeAReviewOpensTheStoreOrItsWebPage() {
		MainActivity home = App.home();
		App.menu(home, R.id.writeAReview);
		// With no check for a handling activity, the market URI for the app's package is started.
		assertEquals("market://details?id=com.bridaren.pixelartspriteeditor", Shadows.shadowOf(home).getNextStartedActivity().getDataString());

		String web = "https://play.google.com/store/apps/details?id=com.bridaren.pixelartspriteeditor";
		// checkActivities makes startActivity fail for intents nothing resolves. Only the web page
		// intent is registered, so the market URI fails and the menu falls back to the web
		// address.
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), new ResolveInfo());
		App.menu(home, R.id.writeAReview);
		assertEquals(web, Shadows.shadowOf(home).getNextStartedActivity().getDataString());
	}

	@Test
	public void feedbackOnTheTenthLaunchLeadsToTheStore() {
		// Launches one to nine show no prompt; the tenth is expected to show FeedbackDialog.
		for (int launch = 1; launch < 10; launch++)
			App.home();
		assertNull(dialog());

		MainActivity home = App.home();
		Dialog feedback = dialog();
		assertTrue(feedback instanceof FeedbackDialog);
		// Picking star4 and yes leads to a confirmation whose positive button opens the store.
		feedback.findViewById(R.id.star4).performClick();
		feedback.findViewById(R.id.yesButton).performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("market://details?id=com.bridaren.pixelartspriteeditor", Shadows.shadowOf(home).getNextStartedActivity().getDataString());

		// reset clears the dialog record, so null below means the later launch showed no prompt.
		ShadowDialog.reset();
		App.home();
		assertNull(dialog());
	}

	/**
	 * An InterstitialAd that always reports itself loaded and counts calls to show instead of
	 * showing anything.
	 */
	static class LoadedInterstitial extends InterstitialAd {
		int shown;

		LoadedInterstitial() {
			super(RuntimeEnvironment.getApplication());
		}

		@Override
		public boolean isLoaded() {
			return true;
		}

		@Override
		public void show() {
			shown++;
		}
	}

	@Test
	public void adsShowBannerAndInterstitialAtMostEvery30Seconds() {
		MainActivity home = App.home();
		View banner = home.findViewById(R.id.bannerAdContainer);
		assertEquals(View.VISIBLE, banner.getVisibility());
		((AdView) home.findViewById(R.id.adView)).getAdListener().onAdOpened();
		assertEquals(View.GONE, banner.getVisibility());

		LoadedInterstitial interstitial = new LoadedInterstitial();
		Globals.g_interstitialAd = interstitial;
		// lastInterstitial set to 0 makes the first chance eligible. Two quick returns from export
		// are expected to show the ad only once.
		new SharedPrefs(home).writeLong("lastInterstitial", 0);
		ActivityController<EditorActivity> editor = App.newImage(home, 4, 4);
		for (int i = 0; i < 2; i++) {
			App.menu(editor.get(), R.id.exportShare);
			editor.pause().resume();
		}
		assertEquals(1, interstitial.shown);
	}
}
