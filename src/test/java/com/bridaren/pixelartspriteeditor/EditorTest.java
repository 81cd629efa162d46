/*
 * Robolectric tests of the drawing editor. Each test opens EditorActivity on a new blank image
 * through App, then sends touch events to the editor view at cell positions, clicks tool buttons
 * or picks toolbar items. The tests check Globals.g_image.data, the command manager's undo
 * history, the current colour and tool, and rendered pixels. screenX and screenY turn cell
 * positions into screen coordinates from the camera state in Globals, so they hold only once the
 * editor has set it. The last tests check what the database and the saved state hold after the
 * editor is left.
 */
package com.bridaren.pixelartspriteeditor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.bridaren.pixelartspriteeditor.Activities.EditorActivity;
import com.bridaren.pixelartspriteeditor.Activities.ExportShareActivity;
import com.bridaren.pixelartspriteeditor.Activities.MainActivity;
import com.bridaren.pixelartspriteeditor.Activities.SettingsActivity;
import com.bridaren.pixelartspriteeditor.Databases.ColorsDBHelper;
import com.bridaren.pixelartspriteeditor.Databases.ImagesDBHelper;
import com.bridaren.pixelartspriteeditor.Dialogs.ColorChooserDialog;
import com.bridaren.pixelartspriteeditor.Draw.Brush;
import com.bridaren.pixelartspriteeditor.Draw.PaintBucketBrush;
import com.bridaren.pixelartspriteeditor.Image.Image;
import com.bridaren.pixelartspriteeditor.Utilities.ColorUtilities;
import com.bridaren.pixelartspriteeditor.Utilities.StateManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {
	MainActivity home;
	ActivityController<EditorActivity> controller;
	EditorActivity editor;
	View editorView;
	/**
	 * Opaque ARGB colours; RED is also what the pencil draws after a fresh start, as
	 * bucketFillsTheTappedRegionOnly and undoAndRedoGoByWholeStrokes expect.
	 */
	static final int BLUE = 0xff0000ff;
	static final int RED = 0xffff0000;

	@Before
	public void setUp() {
		App.freshProcess();
	}

	/**
	 * Goes through the home screen's new-image flow, so the editor gets its size from the intent
	 * the app itself builds.
	 */
	void open(int width, int height) {
		home = App.home();
		controller = App.newImage(home, width, height);
		editor = controller.get();
		editorView = editor.findViewById(R.id.editorView);
	}

	static float screenX(float cellX) {
		// The image is centred on g_cameraTranslation with cells g_cameraZoom pixels wide. For
		// example, cell 0 of a 4-wide image at zoom 10 and translation 100 has its centre at 100 +
		// (0 + 0.5 - 2) * 10 = 85. Passing -0.5 gives the left edge of cell 0.
		return Globals.g_cameraTranslation.x + (cellX + 0.5f - Globals.g_image.width / 2f) * Globals.g_cameraZoom;
	}

	static float screenY(float cellY) {
		return Globals.g_cameraTranslation.y + (cellY + 0.5f - Globals.g_image.height / 2f) * Globals.g_cameraZoom;
	}

	void touch(int action, int cellX, int cellY) {
		// A one-pointer event at the cell's centre, with down time and event time both now and no
		// meta state.
		MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, screenX(cellX), screenY(cellY), 0);
		editorView.dispatchTouchEvent(event);
		event.recycle();
	}

	/** One finger down on the first cell, through the others, up on the last. */
	void drag(int... cells) {
		// cells holds x,y pairs; a single pair is a tap, DOWN then UP on one cell with no MOVE
		// between.
		touch(MotionEvent.ACTION_DOWN, cells[0], cells[1]);
		for (int i = 2; i < cells.length; i += 2)
			touch(MotionEvent.ACTION_MOVE, cells[i], cells[i + 1]);
		touch(MotionEvent.ACTION_UP, cells[cells.length - 2], cells[cells.length - 1]);
	}

	int pixel(int x, int y) {
		// data is row-major: cell (x, y) is at x + y * width, so (1,1) on a 4-wide image is index
		// 5.
		return Globals.g_image.data[x + y * Globals.g_image.width];
	}

	@Test
	public void pencilDrawsTheLineAndPrunesCornersInOneUndoStep() {
		open(8, 8);
		int red = Globals.g_colors[0];
		// The path turns at (1,0), and that corner cell is expected blank afterwards. The segment
		// from (1,1) to (5,3) has dx 4 and dy 2, so it passes exactly through (3,2).
		drag(0, 0, 1, 0, 1, 1, 5, 3);
		assertEquals(red, pixel(0, 0));
		assertEquals(0, pixel(1, 0));
		assertEquals(red, pixel(1, 1));
		assertEquals(red, pixel(3, 2));
		assertEquals(red, pixel(5, 3));
		// One undo empties all 64 cells, so the whole drag, pruning included, is a single command.
		Globals.g_commandManager.undo();
		assertArrayEquals(new int[64], Globals.g_image.data);
	}

	void tool(int id) {
		// Each tool is switched by clicking the FrameLayout behind its icon, which is how
		// g_currentTool changes in the UI.
		editor.findViewById(id).performClick();
	}

	void menu(int id) {
		App.menu(editor, id);
	}

	@Test
	public void eraserClearsAndPencilRestoresTheColour() {
		open(4, 4);
		int red = Globals.g_colors[0];
		drag(0, 0, 3, 0);
		tool(R.id.eraserBackgroundFrameLayout);
		// Erasing (1,0) to (2,0) clears only those cells; (0,0), outside the drag, stays red.
		drag(1, 0, 2, 0);
		assertEquals(red, pixel(0, 0));
		assertEquals(0, pixel(1, 0));
		assertEquals(0, pixel(2, 0));
		tool(R.id.pencilBackgroundFrameLayout);
		drag(0, 3);
		assertEquals(red, pixel(0, 3));
	}

	@Test
	public void eyedropperTakesTheColourAndReturnsToThePencil() {
		open(4, 4);
		// Index 5 is cell (1,1), the cell the eyedropper taps next.
		Globals.g_image.data[5] = 0xff123456;
		tool(R.id.eyeDropperBackgroundFrameLayout);
		drag(1, 1);
		assertEquals(0xff123456, Globals.g_colors[0]);
		assertEquals(0xff123456, App.background(editor.findViewById(R.id.currentColorView)));
		// The tool goes back to index 0, and the next tap paints the picked colour.
		assertEquals(0, Globals.g_currentTool);
		drag(0, 0);
		assertEquals(0xff123456, pixel(0, 0));

		// data[4] is cell (0,1), but the tap at (4,0) lies outside the 4-wide image. The colour is
		// expected to stay as it was, while the tool still returns to 0.
		Globals.g_image.data[4] = BLUE;
		tool(R.id.eyeDropperBackgroundFrameLayout);
		drag(4, 0);
		assertEquals(0xff123456, Globals.g_colors[0]);
		assertEquals(0, Globals.g_currentTool);
	}

	@Test
	public void eyedropperOnATransparentPixelReturnsToTheBucket() {
		open(4, 4);
		tool(R.id.paintBucketBackgroundFrameLayout);
		tool(R.id.eyeDropperBackgroundFrameLayout);
		drag(2, 2);
		// After a transparent pick the tool goes back to the one active before, index 5 here. That
		// tool's button is expected to show 0xffaaaaaa.
		assertEquals(5, Globals.g_currentTool);
		assertEquals(0xffaaaaaa, App.background(editor.findViewById(R.id.paintBucketBackgroundFrameLayout)));
	}

	@Test
	public void bucketFillsTheTappedRegionOnly() {
		open(4, 4);
		// The red column at x = 2 splits the image, so the fill from (0,1) reaches columns 0 and 1
		// only, row after row.
		drag(2, 0, 2, 3);
		Globals.g_colors[0] = BLUE;
		tool(R.id.paintBucketBackgroundFrameLayout);
		drag(0, 1);
		assertArrayEquals(new int[]{BLUE, BLUE, RED, 0, BLUE, BLUE, RED, 0, BLUE, BLUE, RED, 0, BLUE, BLUE, RED, 0}, Globals.g_image.data);
		// A second tap on a cell that is already blue changes nothing and must add no command to
		// the undo list.
		int commands = Globals.g_commandManager.getCommandList().size();
		drag(1, 1);
		assertEquals(commands, Globals.g_commandManager.getCommandList().size());
	}

	@Test
	public void floodFillStopsAtDiagonalsAndKeepsAnUntouchedImage() {
		open(3, 3);
		// In a 3x3 image data[1] is (1,0) and data[3] is (0,1), which walls in (0,0) through its
		// two side neighbours only.
		Globals.g_image.data[1] = Globals.g_image.data[3] = RED;
		Globals.g_colors[0] = BLUE;
		int[] before = Globals.g_image.data.clone();
		// The fill spreads in four directions, so from (0,0) only that cell is affected. From
		// (2,2) it reaches 9 - 2 walls - 1 sealed corner = 6 cells. x = 5 is outside the image, so
		// nothing is affected. getAffectedPixels only lists cells, as the unchanged array asserted
		// after it shows.
		assertEquals(1, new PaintBucketBrush(null).getAffectedPixels(0, 0, 0, 0).size());
		assertEquals(6, new PaintBucketBrush(null).getAffectedPixels(2, 2, 0, 0).size());
		assertEquals(0, new PaintBucketBrush(null).getAffectedPixels(5, 0, 0, 0).size());
		assertArrayEquals(before, Globals.g_image.data);
	}

	@Test
	public void brushStampsBresenhamLinesInsideTheImage() {
		open(5, 5);
		Brush brush = new Brush((short) 1);
		// (1,0) to (2,4) is steep, giving one cell per row, 5 in all. (-3,0) to (1,0) has 5 cells,
		// of which only x = 0 and 1 are inside. (7,7) to (9,9) lies wholly outside. Once data[0]
		// is BLUE, the 5-cell row gives 4, because cells already in the target colour are left
		// out.
		assertEquals(5, brush.getAffectedPixels(1, 0, 2, 4, BLUE).size());
		assertEquals(2, brush.getAffectedPixels(-3, 0, 1, 0, BLUE).size());
		assertEquals(0, brush.getAffectedPixels(7, 7, 9, 9, BLUE).size());
		Globals.g_image.data[0] = BLUE;
		assertEquals(4, brush.getAffectedPixels(0, 0, 4, 0, BLUE).size());
		assertTrue(new Brush((short) 2).getAffectedPixels(2, 2, 2, 2, BLUE).size() > 1);
	}

	@Test
	public void colourChooserWheelSwatchSaveAndSavedColours() {
		open(4, 4);
		tool(R.id.colorToolBackgroundFrameLayout);
		ColorChooserDialog dialog = (ColorChooserDialog) App.dialog();
		App.idle();
		View wheel = dialog.findViewById(R.id.hsvCircleView);
		View swatch = dialog.findViewById(R.id.displayColor);
		// Taps below 0.9 of the width land on the circle. The tap at 0.95 of the width is expected
		// to darken the swatch, so the right strip acts on brightness.
		float w = wheel.getWidth() * 0.9f, h = wheel.getHeight();
		// A point on the horizontal axis, 0.3 of the height right of the circle's centre.
		tap(wheel, w / 2 + h * 0.3f, h / 2);
		int wheelColour = App.background(swatch);
		assertTrue(wheelColour != RED);
		tap(wheel, wheel.getWidth() * 0.95f, h / 2);
		int darker = App.background(swatch);
		assertTrue(Color.red(darker) + Color.green(darker) + Color.blue(darker) < Color.red(wheelColour) + Color.green(wheelColour) + Color.blue(wheelColour));

		dialog.findViewById(R.id.saveColorFrameLayout).performClick();
		ColorsDBHelper colours = new ColorsDBHelper(editor);
		// OR-ing 0xff000000 sets alpha to opaque, the form expected in the database and in
		// g_colors.
		assertEquals(darker | 0xff000000, colours.getColors().get(0).argb);
		// Clicking the swatch accepts it: the dialog closes and the colour becomes current.
		swatch.performClick();
		assertFalse(dialog.isShowing());
		assertEquals(darker | 0xff000000, Globals.g_colors[0]);

		Globals.g_colors[0] = BLUE;
		tool(R.id.colorToolBackgroundFrameLayout);
		Dialog again = App.dialog();
		RecyclerView saved = again.findViewById(R.id.savedColorsRecyclerView);
		App.idle();
		// A click on a saved colour makes it current; the long press below deletes it from the
		// database.
		saved.getChildAt(0).performClick();
		assertEquals(darker | 0xff000000, Globals.g_colors[0]);
		tool(R.id.colorToolBackgroundFrameLayout);
		saved = App.dialog().findViewById(R.id.savedColorsRecyclerView);
		App.idle();
		saved.getChildAt(0).performLongClick();
		assertEquals(0, colours.getColors().size());
	}

	@Test
	public void wheelStartsAtTheCurrentColourAndSnapsToTheRim() {
		open(4, 4);
		// This colour has hue 240, saturation (255-128)/255, about 0.5, and value 1.
		Globals.g_colors[0] = 0xff8080ff;
		tool(R.id.colorToolBackgroundFrameLayout);
		Dialog dialog = App.dialog();
		App.idle();
		View wheel = dialog.findViewById(R.id.hsvCircleView);
		View swatch = dialog.findViewById(R.id.displayColor);
		// The top of the brightness strip is expected to give back the starting colour, within 5
		// in red. This shows the wheel started from g_colors[0].
		tap(wheel, wheel.getWidth() * 0.95f, 0);
		assertEquals(0x80, Color.red(App.background(swatch)), 5);
		assertEquals(0xff, Color.blue(App.background(swatch)));

		// y = 0 near the middle is above the circle; the pick is expected to snap to the rim at
		// hue 270.
		tap(wheel, wheel.getWidth() * 0.45f, 0);
		int top = App.background(swatch);
		float[] hsv = new float[3];
		ColorUtilities.rgbToHsv(Color.red(top), Color.green(top), Color.blue(top), hsv);
		assertEquals(270f, hsv[0], 1f);
	}

	@Test
	public void savedColourLongPressedRightAfterSaveLeavesTheDatabase() {
		open(4, 4);
		tool(R.id.colorToolBackgroundFrameLayout);
		Dialog dialog = App.dialog();
		App.idle();
		View wheel = dialog.findViewById(R.id.hsvCircleView);
		tap(wheel, wheel.getWidth() * 0.45f, wheel.getHeight() / 2f);
		dialog.findViewById(R.id.saveColorFrameLayout).performClick();
		RecyclerView saved = dialog.findViewById(R.id.savedColorsRecyclerView);
		App.idle();
		// The long press right after saving removes the colour from the open dialog's adapter and
		// from the database, with no reopen.
		saved.getChildAt(0).performLongClick();
		assertEquals(0, saved.getAdapter().getItemCount());
		assertEquals(0, new ColorsDBHelper(editor).getColors().size());

		dialog.dismiss();
		// A reopened dialog must not bring the deleted colour back.
		tool(R.id.colorToolBackgroundFrameLayout);
		saved = App.dialog().findViewById(R.id.savedColorsRecyclerView);
		assertEquals(0, saved.getAdapter().getItemCount());
	}

	static void tap(View view, float x, float y) {
		// A lone ACTION_DOWN at view-local coordinates, with zero times, for views that read only
		// the position.
		MotionEvent event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	@Test
	public void colourConversionsOfTheWheel() {
		float[] hsv = new float[3];
		ColorUtilities.rgbToHsv(255, 128, 0, hsv);
		// For 255,128,0 the hue is 60 * (128 - 0) / (255 - 0), about 30.1, and saturation is 1
		// because the minimum is 0.
		assertEquals(30.1f, hsv[0], 0.1f);
		assertEquals(1f, hsv[1], 0.001f);
		ColorUtilities.rgbToHsv(0, 0, 255, hsv);
		assertEquals(240f, hsv[0], 0.01f);
		// Hue 30 gives green 0.5 * 255 = 127.5, and the expected 0x7f shows the conversion
		// truncates.
		assertEquals(0xffff7f00, ColorUtilities.hsv2rgb(new float[]{30, 1, 1}));
		assertEquals(0xff0000ff, ColorUtilities.hsv2rgb(new float[]{240, 1, 1}));
		// Saturation 0 gives grey at 0.5 * 255 = 127.5, truncated to 0x7f in every channel.
		assertEquals(0xff7f7f7f, ColorUtilities.hsv2rgb(new float[]{100, 0, 0.5f}));
		// Hue 360 wraps to pure red, as hue 0 would.
		assertEquals(0xffff0000, ColorUtilities.hsv2rgb(new float[]{360, 1, 1}));
	}

	Bitmap screenshot() {
		return App.draw(editorView);
	}

	@Test
	public void previewFitsWithoutGridOverCheckerboard() {
		open(4, 4);
		// left and top are the edges of cell 0; cell is the zoom cut to whole pixels.
		int left = (int) screenX(-0.5f), top = (int) screenY(-0.5f), cell = (int) Globals.g_cameraZoom;
		// Before preview, the point on the line between cells 0 and 1 is expected darker than 0x99
		// in its blue channel.
		assertTrue((screenshot().getPixel(left + cell, top + cell / 4) & 0xff) < 0x99);

		tool(R.id.eyeBackgroundFrameLayout);
		assertTrue(Globals.g_previewMode);
		Bitmap shot = screenshot();
		// In preview the transparent image shows squares half a cell wide: 0xff999999, then
		// 0xffcccccc, then 0xff999999 again on the cell boundary, where no grid line appears.
		assertEquals(0xff999999, shot.getPixel(left + cell / 4, top + cell / 4));
		assertEquals(0xffcccccc, shot.getPixel(left + cell * 3 / 4, top + cell / 4));
		assertEquals(0xff999999, shot.getPixel(left + cell, top + cell / 4));

		// fit is the zoom that preview set. Forcing zoom to 2 and touching is expected to restore
		// fit, while the touch draws nothing.
		float fit = Globals.g_cameraZoom;
		Globals.g_cameraZoom = 2;
		touch(MotionEvent.ACTION_DOWN, 1, 1);
		assertEquals(fit, Globals.g_cameraZoom, 0.001f);
		assertArrayEquals(new int[16], Globals.g_image.data);
	}

	@Test
	public void clearAndFlipsAreUndoable() {
		open(2, 2);
		System.arraycopy(new int[]{1, 2, 3, 4}, 0, Globals.g_image.data, 0, 4);
		// For a 2x2 image of 1,2,3,4, the vertical flip swaps rows to 3,4,1,2, and the horizontal
		// flip then swaps columns to 4,3,2,1.
		menu(R.id.flipVertically);
		assertArrayEquals(new int[]{3, 4, 1, 2}, Globals.g_image.data);
		menu(R.id.flipHorizontally);
		assertArrayEquals(new int[]{4, 3, 2, 1}, Globals.g_image.data);
		menu(R.id.clearImage);
		assertArrayEquals(new int[4], Globals.g_image.data);
		// Two undos take back the clear and the horizontal flip, leaving the vertical one; redo
		// reapplies the horizontal flip.
		menu(R.id.undo);
		menu(R.id.undo);
		assertArrayEquals(new int[]{3, 4, 1, 2}, Globals.g_image.data);
		menu(R.id.redo);
		assertArrayEquals(new int[]{4, 3, 2, 1}, Globals.g_image.data);
	}

	@Test
	public void rotateTurnsClockwiseAndUndoTurnsBack() {
		open(3, 2);
		System.arraycopy(new int[]{1, 2, 3, 4, 5, 6}, 0, Globals.g_image.data, 0, 6);
		// The 3x2 rows 1 2 3 / 4 5 6 turned clockwise become the 2x3 rows 4 1 / 5 2 / 6 3. New
		// cell (x, y) takes old column y, row oldHeight - 1 - x. Undo must restore the width as
		// well as the pixels.
		menu(R.id.rotateImage);
		assertEquals(2, Globals.g_image.width);
		assertArrayEquals(new int[]{4, 1, 5, 2, 6, 3}, Globals.g_image.data);
		menu(R.id.undo);
		assertEquals(3, Globals.g_image.width);
		assertArrayEquals(new int[]{1, 2, 3, 4, 5, 6}, Globals.g_image.data);
	}

	@Test
	public void moveShiftsTheWholeImageOnTheNextDrag() {
		open(3, 3);
		Globals.g_image.data[0] = BLUE;
		Globals.g_image.data[4] = RED;
		// Moving applies once. The next drag shifts the whole image by its total offset, (1,1) to
		// (2,2), that is +1,+1. Then g_modeMoving clears, and the following tap draws again.
		menu(R.id.moveImage);
		drag(1, 1, 2, 1, 2, 2);
		assertEquals(BLUE, pixel(1, 1));
		assertEquals(RED, pixel(2, 2));
		assertEquals(0, pixel(0, 0));
		assertFalse(Globals.g_modeMoving);
		drag(0, 0);
		assertEquals(RED, pixel(0, 0));
	}

	@Test
	public void moveBeyondTheLeftEdgeDropsThoseColumns() {
		open(3, 1);
		System.arraycopy(new int[]{1, 2, 3}, 0, Globals.g_image.data, 0, 3);
		menu(R.id.moveImage);
		// A drag from x = 2 to x = 0 shifts by -2. Value 3 lands in column 0, the columns pushed
		// off the left are dropped, and the freed cells become 0. One undo restores them.
		drag(2, 0, 1, 0, 0, 0);
		assertArrayEquals(new int[]{3, 0, 0}, Globals.g_image.data);
		Globals.g_commandManager.undo();
		assertArrayEquals(new int[]{1, 2, 3}, Globals.g_image.data);
	}

	int iconColour(int id) {
		// Renders the menu icon at 24x24 and samples its centre to tell the enabled tint from the
		// disabled one.
		Drawable icon = ((Toolbar) editor.findViewById(R.id.toolbar)).getMenu().findItem(id).getIcon();
		Bitmap bitmap = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
		icon.setBounds(0, 0, 24, 24);
		icon.draw(new Canvas(bitmap));
		return bitmap.getPixel(12, 12);
	}

	@Test
	public void undoRedoIconsAndOtherScreensFromTheMenu() {
		open(4, 4);
		// Enabled is opaque white; disabled is the theme's colorPrimaryDark, expected while no
		// undo or redo is possible.
		int enabled = 0xffffffff, disabled = editor.getColor(R.color.colorPrimaryDark);
		assertEquals(disabled, iconColour(R.id.undo));
		drag(0, 0);
		assertEquals(enabled, iconColour(R.id.undo));
		assertEquals(disabled, iconColour(R.id.redo));
		menu(R.id.undo);
		assertEquals(disabled, iconColour(R.id.undo));
		assertEquals(enabled, iconColour(R.id.redo));

		menu(R.id.settings);
		// getNextStartedActivity removes each intent it reads, so the two checks see the settings
		// and export screens in turn.
		assertEquals(SettingsActivity.class.getName(), Shadows.shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
		menu(R.id.exportShare);
		assertEquals(ExportShareActivity.class.getName(), Shadows.shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
	}

	void fingers(int action, float x0, float y0, float x1, float y1) {
		// After the pointer ids 0 and 1 and their coordinates, obtain takes meta state, button
		// state, x and y precision of 1, device, edge flags, source and flags. The view is
		// rendered once after each event.
		MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
		properties[1].id = 1;
		MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
		coords[0].x = x0;
		coords[0].y = y0;
		coords[1].x = x1;
		coords[1].y = y1;
		MotionEvent event = MotionEvent.obtain(0, 0, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		editorView.dispatchTouchEvent(event);
		event.recycle();
		screenshot();
	}

	@Test
	public void twoFingersPanAndZoomWithoutDrawing() {
		open(8, 8);
		float zoom = Globals.g_cameraZoom, x = Globals.g_cameraTranslation.x;
		touch(MotionEvent.ACTION_DOWN, 3, 3);
		float cx = screenX(3), cy = screenY(3);
		// ACTION_POINTER_DOWN with index 1 shifted in marks the second finger landing, 20 px from
		// the first.
		fingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy, cx + 20, cy);
		fingers(MotionEvent.ACTION_MOVE, cx, cy, cx + 20, cy);
		// The spread grows from 20 to 40 px, so the zoom doubles; the midpoint moves from cx+10 to
		// cx+30, which pans.
		fingers(MotionEvent.ACTION_MOVE, cx + 10, cy, cx + 50, cy);
		assertEquals(zoom * 2, Globals.g_cameraZoom, 0.01f);
		assertTrue(Globals.g_cameraTranslation.x != x);
		// A 0.1 px spread would shrink the zoom far below 1, and the zoom is expected to stop at
		// exactly 1.
		fingers(MotionEvent.ACTION_MOVE, cx, cy, cx + 0.1f, cy);
		assertEquals(1f, Globals.g_cameraZoom, 0.001f);
		// The first finger's DOWN at (3,3) must have drawn nothing and left no undo step.
		assertArrayEquals(new int[64], Globals.g_image.data);
		assertFalse(Globals.g_commandManager.undoAvailable());

		menu(R.id.moveImage);
		// A move that becomes a two-finger gesture is expected to end with move mode turned off.
		touch(MotionEvent.ACTION_DOWN, 3, 3);
		fingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy, cx + 20, cy);
		fingers(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy, cx + 20, cy);
		touch(MotionEvent.ACTION_UP, 3, 3);
		assertFalse(Globals.g_modeMoving);
	}

	@Test
	public void backSavesTheImageAndHomeListsIt() {
		open(4, 4);
		drag(0, 0, 3, 3);
		// The editor is paused and stopped before back is handled, then destroyed.
		controller.pause().stop();
		editor.onBackPressed();
		controller.destroy();

		ImagesDBHelper db = new ImagesDBHelper(RuntimeEnvironment.getApplication());
		assertEquals(1, db.getImages().size());
		// The stored bytes hold 4 per pixel; byte 0 belongs to cell (0,0), which the drag painted,
		// and is expected to be 0xff.
		assertEquals(0xff, db.getImageBytes(1)[0] & 0xff);
		assertEquals(null, Globals.g_image);
		// A new image's first default name is expected to be "New Image 1".
		assertEquals("New Image 1", App.text(App.row(App.home(), 0), R.id.titleTextView));
	}

	@Test
	public void leavingForSettingsAndBackStoresOneRow() {
		open(4, 4);
		drag(1, 1);
		menu(R.id.settings);
		controller.pause().stop();
		controller.restart().resume();
		drag(2, 2);
		// android.R.id.home is the toolbar's up arrow, expected to save as back does.
		editor.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));

		ImagesDBHelper db = new ImagesDBHelper(RuntimeEnvironment.getApplication());
		// Leaving for settings and coming back must not add a second row. Offset (2 + 2 * 4) * 4 =
		// 40 is the first byte of cell (2,2), painted after the return.
		assertEquals(1, db.getImages().size());
		assertEquals(0xff, db.getImageBytes(1)[(2 + 2 * 4) * 4] & 0xff);
	}

	@Test
	public void editingAnOlderImageDatesItToday() {
		App.saveImage("old", 2, 2, 0, 0, 0, 0);
		// Sets every stored row's DATE column to an older value, so the row reads today only if
		// leaving the editor writes a new date.
		new ImagesDBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase().execSQL("UPDATE images SET DATE = ?", new Object[]{"86400000"});
		home = App.home();
		App.row(home, 0).findViewById(R.id.mainContainer).performClick();
		controller = App.startedEditor(home);
		editor = controller.get();
		editorView = editor.findViewById(R.id.editorView);
		drag(1, 1);
		controller.pause().stop();
		editor.onBackPressed();

		// Today's date in the default locale's long format, the form the row is expected to show.
		String today = DateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault()).format(new Date());
		assertEquals("Modified: " + today, App.text(App.row(App.home(), 0), R.id.dateTextView));
	}

	@Test
	public void savedStateRestoresSizeAndHistoryInAFreshStart() throws Exception {
		open(4, 2);
		// Three strokes and one undo leave (3,1) blank and waiting on the redo stack.
		drag(0, 0, 3, 0);
		drag(0, 1);
		drag(3, 1);
		Globals.g_commandManager.undo();
		int[] drawn = Globals.g_image.data.clone();
		// saveState and loadState return 0 on success; the -1 below marks a failed load.
		assertEquals(0, StateManager.saveState(editor));

		App.freshProcess();
		// A new 16x16 editor shows that loading replaces the size, the pixels and the undo
		// history.
		open(16, 16);
		assertEquals(0, StateManager.loadState(editor));
		assertEquals(4, Globals.g_image.width);
		assertEquals(2, Globals.g_image.height);
		assertArrayEquals(drawn, Globals.g_image.data);
		assertTrue(Globals.g_commandManager.redoAvailable());
		Globals.g_commandManager.redo();
		assertEquals(RED, pixel(3, 1));

		// An empty state.pas in the app's PASS directory must make loadState return -1.
		new FileOutputStream(new File(editor.getDir("PASS", 0), "state.pas")).close();
		assertEquals(-1, StateManager.loadState(editor));
	}

	@Test
	public void undoAndRedoGoByWholeStrokes() {
		open(4, 2);
		// The first stroke leaves (0,0) and (1,1) red, with (1,0) pruned; the second paints (3,0)
		// and (3,1). After two undos and one redo, only the first stroke is back, at indices 0 and
		// 5.
		drag(0, 0, 1, 0, 1, 1);
		drag(3, 0, 3, 1);
		Globals.g_commandManager.undo();
		Globals.g_commandManager.undo();
		assertArrayEquals(new int[8], Globals.g_image.data);
		Globals.g_commandManager.redo();
		assertArrayEquals(new int[]{RED, 0, 0, 0, 0, RED, 0, 0}, Globals.g_image.data);
		// A new stroke after an undo drops the redo history, and undo then takes back only that
		// stroke.
		drag(2, 1);
		assertFalse(Globals.g_commandManager.redoAvailable());
		Globals.g_commandManager.undo();
		assertEquals(0, pixel(2, 1));
		assertEquals(RED, pixel(1, 1));
	}
}
