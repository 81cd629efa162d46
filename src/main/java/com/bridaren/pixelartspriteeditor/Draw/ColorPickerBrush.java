/*
 * A brush that paints nothing, because its getPixels is always empty, so inherited line stamping
 * yields no changes. Instead, a first-finger touch inside the image copies that pixel's value into
 * Globals.g_colors[0] and into the activity's lastColorUsed, then calls onColorChanged. Lifting
 * the finger calls selectLastTool.
 */
package com.bridaren.pixelartspriteeditor.Draw;

import com.bridaren.pixelartspriteeditor.CustomObjects.FastListPixel;
import com.bridaren.pixelartspriteeditor.CustomObjects.FastListPointS;
import com.bridaren.pixelartspriteeditor.Globals;

//-----------------------------------------------------------------
public class ColorPickerBrush extends Brush {
//-----------------------------------------------------------------
	public FastListPointS bristles = new FastListPointS(16);
	public short radius = 0;
	public ColorPickerBrush(short radius) {
		// The radius argument is not used; passing 0 gives the base class its single-point bristle
		// set.
		super((short) 0);
	}

	public boolean onFirstFingerDown(int x, int y) {
		// Takes the pixel under the finger as the primary color; a touch outside the image takes
		// none.
		if (x < 0 || y < 0 || x >= Globals.g_image.width || y >= Globals.g_image.height)
			return true;
		// The bounds check above guarantees that x + y*width indexes inside the image data.
		Globals.g_colors[0] = Globals.g_image.data[x + y*Globals.g_image.width];
		Globals.g_editorActivity.lastColorUsed = Globals.g_colors[0];
		Globals.g_editorActivity.onColorChanged();
		return true;
	}
	
	public boolean onFirstFingerUp(int x, int y) {
		// Runs on every lift, including after a touch outside the image that changed no color.
		Globals.g_editorActivity.selectLastTool();
		return true;
	}
	
	public boolean onFirstFingerMove(int x, int y) {
		return true;
	}
	
	public boolean onSecondFingerDown(int x, int y) {
		return true;
	}
	
	public boolean onSecondFingerMove(int x, int y) {
		return true;
	}
	
	public boolean onSecondFingerUp(int x, int y) {
		return true;
	}
	
	protected FastListPixel getPixels(int x, int y, int color) {
		// Every stamp is empty, so getAffectedPixels on this brush always returns an empty list.
		return new FastListPixel(0);
	}
}
