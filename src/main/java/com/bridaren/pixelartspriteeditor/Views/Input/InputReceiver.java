/*
 * Callbacks fired by the touch handler for one- and two-finger gestures. The move callbacks carry
 * a pinch scale ratio and midpoint offsets, which single-finger moves set to 1, 0 and 0.
 */
package com.bridaren.pixelartspriteeditor.Views.Input;

import android.view.MotionEvent;

public interface InputReceiver
{
    void onFirstFingerDown(MotionEvent event, float x, float y);
    void onFirstFingerMove(MotionEvent event, float x, float y, float deltaDistance, float deltaMidX, float deltaMidY);
    void onFirstFingerUp(MotionEvent event);
    void onFirstFingerLongClick(MotionEvent event, float x, float y);
    void onSecondFingerDown(MotionEvent event, float x, float y);
    void onSecondFingerMove(MotionEvent event, float x, float y, float deltaDistance, float deltaMidX, float deltaMidY);
    void onSecondFingerUp(MotionEvent event);
}
