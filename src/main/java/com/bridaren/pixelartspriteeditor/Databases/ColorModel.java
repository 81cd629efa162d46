/*
 * Pairs a colors-table row ID with its color as a packed int, in the form ColorsDBHelper.getColors
 * builds.
 */
package com.bridaren.pixelartspriteeditor.Databases;

public class ColorModel {
    public int id;
    public int argb;

    public ColorModel(int id, int argb){
        this.id = id;
        this.argb = argb;
    }
}
