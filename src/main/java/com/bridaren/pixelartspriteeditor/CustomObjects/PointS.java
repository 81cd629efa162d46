/*
 * Mutable short x/y pair, both zero until a caller assigns them.
 */
package com.bridaren.pixelartspriteeditor.CustomObjects;

public class PointS {
    public short x;
    public short y;

    public PointS(){}
}
