/*
 * Holds a float x/y pair whose ordering compares x only, so points that share an x compare as
 * equal whatever their y.
 */
package com.bridaren.pixelartspriteeditor.CustomObjects;

public class CoordF implements Comparable<CoordF> {
    public float x;
    public float y;

    public CoordF(float x, float y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public int compareTo(CoordF other) {
        if (x < other.x) return -1;
        return (x == other.x) ? 0 : 1;
    }
}
