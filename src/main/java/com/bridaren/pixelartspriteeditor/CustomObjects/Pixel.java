/*
 * Mutable record of short x/y coordinates and two int colors, color and previousColor; the
 * no-argument constructor leaves all four at zero.
 */
package com.bridaren.pixelartspriteeditor.CustomObjects;

public class Pixel {
	public short x;
	public short y;
	public int color;
	public int previousColor;

	public Pixel(short x, short y, int color, int previousColor){
		this.x = x;
		this.y = y;
		this.color = color;
		this.previousColor = previousColor;
	}

	public Pixel(){}
}
