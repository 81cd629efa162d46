package com.bridaren.pixelartspriteeditor;

//--------------------------------------------------------------------------
//	Defines constants used in multiple places inside the application
//--------------------------------------------------------------------------
public class Constants
{

	/**
	 * Default canvas is 16 by 16 pixels, and width and height are capped at 256 each.
	 */
	public static final int DEFAULT_IMAGE_HEIGHT = 16;
	public static final int DEFAULT_IMAGE_WIDTH = 16;
	public static final int DEFAULT_IMAGE_MAX_WIDTH = 256;
	public static final int DEFAULT_IMAGE_MAX_HEIGHT = 256;

	// Transparency background enums
	public static final int CANVAS_BACKGROUND_ALTERNATING_SQUARES = 8;

	public static final int BACKGROUND_TYPE_ALTERNATING_NONE = 0;
	public static final int BACKGROUND_TYPE_ALTERNATING_SQUARES = 1;

	// Grid types
	public static final int GRID_TYPE_NONE = 0;
	public static final int GRID_TYPE_REGULAR = 1;

	/**
	 * Thirty seconds in milliseconds, 30 * 1000 = 30000.
	 */
	public static final long THIRTY_SECONDS = 30 * 1000;

} // end class Constants
