/*
 * Turns finger positions into lists of pixel changes for the shared image in Globals.g_image. The
 * constructor builds a set of bristle offsets: a single point for small radii, or a filled disc
 * from circleFilled, circleQuadrantsFilled and lineBresenham. getAffectedPixels walks a Bresenham
 * line between two touch points and calls getPixels at each step. getPixels stamps the bristles
 * there and keeps only in-image pixels whose value differs from the paint color. The finger hooks
 * accept every event; subclasses can override them and getPixels.
 */
package com.bridaren.pixelartspriteeditor.Draw;

import com.bridaren.pixelartspriteeditor.CustomObjects.FastListPixel;
import com.bridaren.pixelartspriteeditor.CustomObjects.FastListPointS;
import com.bridaren.pixelartspriteeditor.Globals;

//-----------------------------------------------------------------
public class Brush {
//-----------------------------------------------------------------

	public FastListPointS bristles;
	/**
	 * Stored as given; in this class it only chooses the bristle shape in the constructor.
	 */
	public short radius;
	
	/**
	 * Radius 0 or 1 gives one bristle at (0,0). Radius 2 gives a disc of 21 offsets: rows -1 to 1
	 * span x -2 to 2, and rows -2 and 2 span x -1 to 1.
	 */
	public Brush(short radius) {
		bristles = new FastListPointS(16);
		this.radius = radius;
		if (radius <= 1) {
			bristles.push((short)0, (short)0);
		} else {
			bristles.pushAll(circleFilled(0, 0, radius));
		}
	}
	
	/**
	 * Each finger hook returns true and does nothing; subclasses override the ones they need.
	 */
	public boolean onFirstFingerDown(int x, int y) {
		return true;
	}
	
	// Bresenham line; the brush is stamped at every step
	public FastListPixel getAffectedPixels(int x0, int y0, int x1, int y1) {
		int deltax,deltay;
		FastListPixel fastListPixel = new FastListPixel(16);
		
		// The primary color is read once, so the whole stroke uses one color even if the slot
		// changes during the call.
		int color = Globals.g_colors[0];
		
	    int incx,incy,balance,x,y;
	    // Shallow lines step x by one and move y when balance goes positive. For (0,0) to (3,1):
	    // balance starts at -1, and the stamps land at (0,0), (1,0), (2,1) and finally (3,1).
	    if(Math.abs(y1-y0)<=Math.abs(x1-x0)) {//dx groesser dy => 1. Oktant 
	        // Swapping the endpoints makes the loop always run with x increasing, so one loop
	        // covers both directions.
	        if(x0>x1){
	            int hx1,hx2,hy1,hy2;
	            hx1=x0;
	            hx2=x1;
	            x0=hx2;
	            x1=hx1;                 
	            hy1=y0;
	            hy2=y1;
	            y0=hy2; 
	            y1=hy1; 
	        }
	        incy = -1;
	        deltax=x1-x0;
	        deltay=y1-y0;
	        if (deltay<0) {
	            deltay=-deltay;
	        } else {
	            incy=1;
	        }
	        balance=2*deltay-deltax;
	        for(x=x0, y=y0;x<x1;x++) {
	        	fastListPixel.pushAll(getPixels(x, y, color));
	            if (balance>0) {
	                y+=incy;
	                balance-=2*deltax;
	            }
	            balance+=2*deltay;
	        }
        	// The loop stops before x1, so the last point is stamped here with the y the walk
        	// reached.
        	fastListPixel.pushAll(getPixels(x1, y, color));
	    }
	    else { //dx<dy => 2. Oktant
	        // For steep lines the roles swap: endpoints are ordered by y and x moves by incx when
	        // balance goes positive.
	        if(y0>y1){
	            int hx1,hx2,hy1,hy2;
	            hx1=x0;
	            hx2=x1;
	            x0=hx2;
	            x1=hx1;                 
	            hy1=y0;
	            hy2=y1;
	            y0=hy2; 
	            y1=hy1; 
	        }
	        x=x0;
	        y=y0;
	        deltax=x1-x0;
	        deltay=y1-y0;
	        incx=-1;
	        if(deltax>=0) {
	            incx = 1;
	        } else {
	            deltax=-deltax;
	        }
	        balance =2*deltax-deltay;
	        for(x=x0, y=y0;y<y1;y++) {
	        	fastListPixel.pushAll(getPixels(x, y, color));
	            if (balance>0) {
	                x+=incx;
	                balance-=2*deltay;
	            }
	            balance+=2*deltax;          
	        }
        	fastListPixel.pushAll(getPixels(x, y1, color));
	    }
	    return fastListPixel;
	}

	/**
	 * Same walk as the other overload, but the caller supplies the color, and that color also
	 * decides which pixels count as already painted.
	 */
	public FastListPixel getAffectedPixels(int x0, int y0, int x1, int y1, int color) {
		int deltax,deltay;
		FastListPixel fastListPixel = new FastListPixel(16);
		
	    int incx,incy,balance,x,y;
	    if(Math.abs(y1-y0)<=Math.abs(x1-x0)) {//dx groesser dy => 1. Oktant 
	        if(x0>x1){
	            int hx1,hx2,hy1,hy2;
	            hx1=x0;
	            hx2=x1;
	            x0=hx2;
	            x1=hx1;                 
	            hy1=y0;
	            hy2=y1;
	            y0=hy2; 
	            y1=hy1; 
	        }
	        incy = -1;
	        deltax=x1-x0;
	        deltay=y1-y0;
	        if (deltay<0) {
	            deltay=-deltay;
	        } else {
	            incy=1;
	        }
	        balance=2*deltay-deltax;
	        for(x=x0, y=y0;x<x1;x++) {
	        	fastListPixel.pushAll(getPixels(x, y, color));
	            if (balance>0) {
	                y+=incy;
	                balance-=2*deltax;
	            }
	            balance+=2*deltay;
	        }
	    	fastListPixel.pushAll(getPixels(x1, y, color));
	    }
	    else { //dx<dy => 2. Oktant
	        if(y0>y1){
	            int hx1,hx2,hy1,hy2;
	            hx1=x0;
	            hx2=x1;
	            x0=hx2;
	            x1=hx1;                 
	            hy1=y0;
	            hy2=y1;
	            y0=hy2; 
	            y1=hy1; 
	        }
	        x=x0;
	        y=y0;
	        deltax=x1-x0;
	        deltay=y1-y0;
	        incx=-1;
	        if(deltax>=0) {
	            incx = 1;
	        } else {
	            deltax=-deltax;
	        }
	        balance =2*deltax-deltay;
	        for(x=x0, y=y0;y<y1;y++) {
	        	fastListPixel.pushAll(getPixels(x, y, color));
	            if (balance>0) {
	                x+=incx;
	                balance-=2*deltay;
	            }
	            balance+=2*deltax;          
	        }
        	fastListPixel.pushAll(getPixels(x, y1, color));
	    }
	    return fastListPixel;
	}
	
	/**
	 * Adds each bristle offset to (x, y) and drops offsets that fall outside the image. If the
	 * image has no data, the result is an empty list. Only the image is read here; nothing is
	 * written.
	 */
	protected FastListPixel getPixels(int x, int y, int color) {
		FastListPixel fastListPixel = new FastListPixel(bristles.size());
		int imageWidth = Globals.g_image.width;
		int imageHeight = Globals.g_image.height;
		int[] imageData = Globals.g_image.data;
		if (imageData == null) return fastListPixel;
		for(int i=0; i < bristles.size(); ++i) {
			short bx = (short) (bristles.items[i].x + x);
			short by = (short) (bristles.items[i].y + y);
			
			if (bx < 0 || bx >= imageWidth || by < 0 || by >= imageHeight) continue;
			int imageIndex = bx + by*imageWidth;
			
			// A pixel that already holds the color adds no entry. Each entry carries the new color
			// and the pixel's current value.
			if (imageData[imageIndex] != color) {
				fastListPixel.push(bx, by, color, imageData[imageIndex]);
			}
		}
		return fastListPixel;
	}
	
	/**
	 * Midpoint circle walk from (0, r) while x < y. Each step fills the symmetric spans for (x, y)
	 * before and after advancing, so every octant of the disc is covered. The list starts with
	 * room for r*r points.
	 */
	protected FastListPointS circleFilled(int xc, int yc, int r)
	{
        FastListPointS circleFilled = new FastListPointS(r*r);
		int d=3-2*r, x=0, y=r;
        FastListPointS quadrantsA, quadrantsB;
		while(x<y){
			quadrantsA = circleQuadrantsFilled(xc,yc,x,y);
			++x;
			// When d is positive, y drops by one before the update; otherwise only x moves. For r
			// = 2: d starts at -1, becomes 9 after the first step, then 23 with y = 1, and the
			// loop ends.
			if(d>0)
				d+=4*(x-(--y))+10;
			else
				d+=4*x+6;
			quadrantsB = circleQuadrantsFilled(xc,yc,x,y);
			circleFilled.pushAll(quadrantsA);
			circleFilled.pushAll(quadrantsB);
		}
		return circleFilled;
	}

	/**
	 * Fills four horizontal spans: rows yc±y from xc-x to xc+x, and rows yc±x from xc-y to xc+y.
	 */
	protected FastListPointS circleQuadrantsFilled(int xc, int yc, int x, int y){
		FastListPointS quadrantsFilled;
		quadrantsFilled = lineBresenham(xc-x,yc+y,xc+x,yc+y);
		quadrantsFilled.pushAll(lineBresenham(xc-x,yc-y,xc+x,yc-y));
		quadrantsFilled.pushAll(lineBresenham(xc-y,yc+x,xc+y,yc+x));
		quadrantsFilled.pushAll(lineBresenham(xc-y,yc-x,xc+y,yc-x));
		return quadrantsFilled;
	}

	// Bresenham line as a list of points
	protected FastListPointS lineBresenham(int x0, int y0, int x1, int y1) {
		int deltax,deltay;
		// Coordinates are not bounded by any image. circleQuadrantsFilled always passes y0 == y1,
		// so those calls take only the shallow branch.
		FastListPointS linePoints = new FastListPointS();
		
	    int incx,incy,balance,x,y;
	    if(Math.abs(y1-y0)<=Math.abs(x1-x0)) {//dx groesser dy => 1. Oktant 
	        if(x0>x1){
	            int hx1,hx2,hy1,hy2;
	            hx1=x0;
	            hx2=x1;
	            x0=hx2;
	            x1=hx1;                 
	            hy1=y0;
	            hy2=y1;
	            y0=hy2; 
	            y1=hy1; 
	        }
	        incy = -1;
	        deltax=x1-x0;
	        deltay=y1-y0;
	        if (deltay<0) {
	            deltay=-deltay;
	        } else {
	            incy=1;
	        }
	        balance=2*deltay-deltax;
	        for(x=x0, y=y0;x<x1;x++) {
	            linePoints.push((short)x,(short)y);
	            if (balance>0) {
	                y+=incy;
	                balance-=2*deltax;
	            }
	            balance+=2*deltay;
	        }
	        linePoints.push((short)x1,(short)y);
	    }
	    else { //dx<dy => 2. Oktant
	        if(y0>y1) {
	            int hx1,hx2,hy1,hy2;
	            hx1=x0;
	            hx2=x1;
	            x0=hx2;
	            x1=hx1;                 
	            hy1=y0;
	            hy2=y1;
	            y0=hy2; 
	            y1=hy1; 
	        }
	        x=x0;
	        y=y0;
	        deltax=x1-x0;
	        deltay=y1-y0;
	        incx=-1;
	        if(deltax>=0) {
	            incx = 1;
	        } else {
	            deltax=-deltax;
	        }
	        balance =2*deltax-deltay;
	        for(x=x0, y=y0;y<y1;y++) {
	            linePoints.push((short)x,(short)y);
	            if (balance>0) {
	                x+=incx;
	                balance-=2*deltay;
	            }
	            balance+=2*deltax;          
	        }
	        linePoints.push((short)x,(short)y1);
	    }
	    return linePoints;
	}
	
	/**
	 * These hooks also accept every event without effect.
	 */
	public boolean onFirstFingerMove(int x, int y) {
		return true;
	}
	public boolean onFirstFingerUp(int x, int y) {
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
	
}
