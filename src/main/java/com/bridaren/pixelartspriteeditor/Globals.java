package com.bridaren.pixelartspriteeditor;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;

import com.google.android.gms.ads.InterstitialAd;
import com.bridaren.pixelartspriteeditor.Activities.EditorActivity;
import com.bridaren.pixelartspriteeditor.Command.CommandManager;
import com.bridaren.pixelartspriteeditor.Draw.Canvas;
import com.bridaren.pixelartspriteeditor.Draw.DrawController;
import com.bridaren.pixelartspriteeditor.Image.Image;
import com.bridaren.pixelartspriteeditor.Utilities.MemoryManager;

/** Contains common data accessible from anywhere in the application. */
public class Globals
{
	// Ad interface
	public static InterstitialAd g_interstitialAd;

	// The editor screen, which the drawing code calls back
	public static EditorActivity g_editorActivity;

	// Application data
	public static Image g_image;
	public static Canvas g_canvas;
	public static Bitmap g_importBitmap;

	// Rendering data
	public static float g_cameraZoom;
	public static PointF g_cameraTranslation;
	public static int g_backgroundType;
	public static int g_gridType;

	// Drawing data
	public static int[] g_colors;

	// Tool data
	public static int g_currentTool;
	public static int g_tapTimeout;

	// Menu state
	public static boolean g_modeMoving = true;
	public static boolean g_pixelPerfect = true;
	public static boolean g_showAds = true;
	public static boolean g_blockLoad = false;
	public static boolean g_previewMode = false;
	public static boolean g_mobileAdsInitialized = false;

	// Interstitial display conditions state
	public static boolean g_showInterstitial = false;
	public static boolean g_interstitialIsLoading = false;

	// 2D Drawing Utility Variables
	private static Rect rectangle = null;

	// Managers
	public static MemoryManager g_memoryManager;
	public static CommandManager g_commandManager;

	public static String g_currentFilePath;

	//--------------------------------------------------------------------------
	//	Calls any required initialization functions, such as setting up a Singleton
	//	manager.
	//
	//	Inputs:
	//		- width - The width of the image.
	//		- height - The height of the image.
	//		- id - The database id of the image.
	//		- name - The name of the image.
	//		- date - The latest edit to the image, in epoch milliseconds.
	//		- pixels - The pixel data of the image.
	//		- activity - The current Activity that called this.
	//--------------------------------------------------------------------------
	public static void initializeGlobals(
		int width, int height, int id, String name,
		long date, byte[] pixels, Activity activity)
	{
		// Runs only while no image exists. A later call leaves the current image, managers and
		// settings in place and ignores every argument.
		if (g_image == null)
		{
			// Only this overload sets g_blockLoad.
			g_blockLoad = true;
			// Throws ClassCastException unless the activity is an EditorActivity.
			g_editorActivity = (EditorActivity)activity;
			g_image = new Image(
				id, name, width, height, pixels, date);
			g_memoryManager = new MemoryManager(activity);
			g_canvas = new Canvas();
			g_cameraZoom = 1;
			g_tapTimeout = 1500;
			// The canvas background setting is always alternating squares.
			g_backgroundType = Constants.BACKGROUND_TYPE_ALTERNATING_SQUARES;
			g_gridType = Constants.GRID_TYPE_REGULAR;
			g_cameraTranslation = new PointF();
			// getTitleBarHeight() reuses this rectangle, so it must not be called before one of
			// the initializeGlobals() overloads has run.
			rectangle = new Rect();
			// Built after g_editorActivity is assigned because the manager receives it.
			g_commandManager = new CommandManager(g_editorActivity);
			// Command IDs start again from zero with each new command manager.
			DrawController.commandID = 0;
			g_colors = new int[2];
			g_colors[0] = Color.RED;
			g_colors[1] = Color.GREEN;
		} // end if
	} // end initializeGlobals()

	public static void initializeGlobals(int width, int height, Activity activity)
	{
		if (g_image == null)
		{
			g_editorActivity = (EditorActivity)activity;
			// A newly created blank image is transparent.
			g_image = new Image(
				width, height, Color.TRANSPARENT);
			g_memoryManager = new MemoryManager(activity);
			g_canvas = new Canvas();
			g_cameraZoom = 1;
			g_tapTimeout = 1500;
			g_backgroundType = Constants.BACKGROUND_TYPE_ALTERNATING_SQUARES;
			g_gridType = Constants.GRID_TYPE_REGULAR;
			g_cameraTranslation = new PointF();
			rectangle = new Rect();
			g_commandManager = new CommandManager(g_editorActivity);
			DrawController.commandID = 0;
			g_colors = new int[2];
			g_colors[0] = Color.RED;
			g_colors[1] = Color.GREEN;
		} // end if
	} // end initializeGlobals()

	/**
	 * Unlike the other overloads, this one has no g_image check. It always replaces the canvas,
	 * managers, camera and colors but keeps whatever g_image holds.
	 */
	public static void initializeGlobals(Activity activity)
	{
		g_editorActivity = (EditorActivity)activity;
		g_memoryManager = new MemoryManager(activity);
		g_canvas = new Canvas();
		g_cameraZoom = 1;
		g_tapTimeout = 1500;
		g_backgroundType = Constants.BACKGROUND_TYPE_ALTERNATING_SQUARES;
		g_gridType = Constants.GRID_TYPE_REGULAR;
		g_cameraTranslation = new PointF();
		rectangle = new Rect();
		g_commandManager = new CommandManager(g_editorActivity);
		DrawController.commandID = 0;
		g_colors = new int[2];
		g_colors[0] = Color.RED;
		g_colors[1] = Color.GREEN;
	} // end initializeGlobals()

	//--------------------------------------------------------------------------
	//	Provides consistent error logging behavior across the application.
	//--------------------------------------------------------------------------
	public static void log(String error)
	{
		Log.e("324", error);
	} // end log(String)

	//--------------------------------------------------------------------------
	//	Gets the width of the current screen in pixels.
	//
	//	Input:
	//		- activity: The current activity.
	//--------------------------------------------------------------------------
	public static int getScreenWidth(Activity activity)
	{
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		return metrics.widthPixels;
	} // end getScreenWidth(Activity)

	//--------------------------------------------------------------------------
	//	Gets the height of the current screen in pixels.
	//
	//	Input:
	//		- activity: The current activity.
	//--------------------------------------------------------------------------
	public static int getScreenHeight(Activity activity)
	{
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		return metrics.heightPixels;
	} // end getScreenHeight(Activity)

	public static float dpToPixel(float dp, Context context)
	{
		Resources r = context.getResources();
		DisplayMetrics metrics = r.getDisplayMetrics();
		// densityDpi is an int, so dividing by 160f keeps the fraction. At 240 dpi the factor is
		// 1.5, not 1, and 10 dp gives 15 px.
		float px = dp * (metrics.densityDpi / 160f);
		return px;
	} // end dpToPixel(float, Context)

	public static float pixelsToDp(float px, Context context)
	{
		Resources r = context.getResources();
		DisplayMetrics metrics = r.getDisplayMetrics();
		// Inverse of dpToPixel(). At 480 dpi, 30 px gives 10 dp.
		float dp = px / (metrics.densityDpi / 160f);
		return dp;
	} // end pixelsToDp(float, Context)

	// Gets the size of the title bar.
	public static int getTitleBarHeight(Window window)
	{
		// Fills the shared rectangle, so concurrent calls overwrite each other's frame.
		window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
		// The absolute value keeps the result non-negative whichever edge is higher.
		return Math.abs(window.findViewById(android.R.id.content).getTop() - rectangle.top);
	} // end getTitleBarHeight(Window)

	//--------------------------------------------------------------------------
	//	Gets the height of the current screen in pixels.
	//--------------------------------------------------------------------------
	public static int getScreenHeight(Context context)
	{
		DisplayMetrics metrics = new DisplayMetrics();
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.heightPixels;
	} // end getScreenHeight(Context)

	//--------------------------------------------------------------------------
	//	Calculates whether or not a point is inside a "square". The easy way. :P
	//--------------------------------------------------------------------------
	public static boolean inside(float x, float y, float width, float height)
	{
		// Bounds are half-open: with a width of 16, x from 0 up to but not including 16 is inside,
		// and x == 16 is outside.
		return (x >= 0 && x < width && y >= 0 && y < height);
	} // end inside(float, float, float, float)

} // end class Globals
