/*
 * Callback that receives a newly chosen color as an int.
 */
package com.bridaren.pixelartspriteeditor.Views.Receivers;

public interface IHSVCircleViewReceiver
{
    void onColorChanged(int color);
}
