/*
 * Routes the six touch callbacks to the current draw controller. On first-finger-down it picks the
 * move controller when Globals.g_modeMoving is set, otherwise the draw controller, and hands it
 * the brush for Globals.g_currentTool. That controller then receives the rest of the gesture, so
 * changing the mode mid-gesture only takes effect at the next first-finger-down.
 */
package com.bridaren.pixelartspriteeditor.Draw;

import android.view.MotionEvent;

import com.bridaren.pixelartspriteeditor.Globals;

//-----------------------------------------------------------------
public class Canvas {
//-----------------------------------------------------------------
	private Brush[] brushes = new Brush[2];
	private PaintBucketBrush paintBucketBrush;
	public Canvas() {
		for(int i=0;i<2;++i) {
			// slot 1 is the color picker
			if (i != 1) {
				// Slot 0 gets Brush(1), which has a single bristle, so tool 0 paints one pixel per
				// stamp.
				brushes[i] = new Brush((short) (i+1));
			} else {
				brushes[i] = new ColorPickerBrush((short)0);
			}
		}
		paintBucketBrush = new PaintBucketBrush(null);
		
		drawController = new DrawController();
		moveDrawController = new MoveDrawController();
	}
	
	private DrawController drawController;
	private MoveDrawController moveDrawController;
	private DrawController currentController;
	private DrawController getController() {
		if (!Globals.g_modeMoving) return drawController;
		return moveDrawController;
	}
	
	public void onFirstFingerDown(MotionEvent e, int x, int y) {
		// The controller is chosen fresh on every first-finger-down, and setBrush runs only here.
		currentController = getController();
		Brush currentBrush = getBrush();
		currentController.setBrush(currentBrush);
		currentController.onFirstFingerDown(e, x,  y);
		Globals.g_editorActivity.invalidateEditorView();
	}

	public void onFirstFingerMove(MotionEvent e, int x, int y) {
		// If no first-finger-down has happened yet, a controller is picked from the current mode,
		// but no brush is set on it.
		if (currentController == null) {
			currentController = getController();
		}
		currentController.onFirstFingerMove(e, x,  y);
	}
	
	public void onFirstFingerUp(MotionEvent e, int x, int y) {
		if (currentController == null) {
			currentController = getController();
		}
		currentController.onFirstFingerUp(e, x,  y);
	}
	
	public void onSecondFingerDown(MotionEvent e, int x, int y) {
		if (currentController == null) {
			currentController = getController();
		}
		currentController.onSecondFingerDown(e, x,  y);
	}
	
	public void onSecondFingerMove(MotionEvent e, int x, int y) {
		if (currentController == null) {
			currentController = getController();
		}
		currentController.onSecondFingerMove(e, x,  y);
	}
	
	public void onSecondFingerUp(MotionEvent e, int x, int y) {
		if (currentController == null) {
			currentController = getController();
		}
		currentController.onSecondFingerUp(e, x,  y);
	}
	
	private Brush getBrush() {
		// Tools 0 and 1 index the brushes array and tool 5 gets the paint bucket; any other tool
		// gets null.
		if (Globals.g_currentTool < 2) {
			return brushes[Globals.g_currentTool];
		}
		// tool 5 is the paint bucket
		if (Globals.g_currentTool == 5) {
			return paintBucketBrush;
		}
		
		return null;
	}
}
