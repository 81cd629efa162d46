/*
 * Callback the saved-colors list uses to hand back a tapped ARGB color.
 */
package com.bridaren.pixelartspriteeditor.Adapters;

public interface ISavedColorReceiver {
  public void onColorSelected(int c);
}
