/*
 * Flood-fills the connected region of same-colored cells around the touched cell with
 * Globals.g_colors[0]. Each filled cell is returned as a Pixel holding its new and old color. Both
 * getAffectedPixels overloads read the old color at the start cell and call floodFillFast; the end
 * coordinates and the color argument are not used. A touch outside the image gives an empty list,
 * so DrawController adds no command.
 */
package com.bridaren.pixelartspriteeditor.Draw;

import android.content.Context;

import com.bridaren.pixelartspriteeditor.CustomObjects.FastListPixel;
import com.bridaren.pixelartspriteeditor.Globals;

import java.util.Stack;

public class PaintBucketBrush extends Brush
{
	/**
	 * Counts the seeds popped in the current fill; it is a field, so it is reset to 0 when each
	 * fill ends.
	 */
	private int iterations = 0;

	public PaintBucketBrush(Context context) 
	{		
		super((short)1);		
	}				
	
	@Override
	public FastListPixel getAffectedPixels(int startX, int startY, int endX,
			int endY) 
	{		
		if (inside(startX, startY, Globals.g_image.width, Globals.g_image.height) == true)
		{						  	
			return floodFillFast(startX, startY, Globals.g_image.data[startX + startY*Globals.g_image.width], Globals.g_colors[0]);		
		}
		else
		{
			return new FastListPixel();
		}
	}	
	
	@Override
	public FastListPixel getAffectedPixels(int startX, int startY, int endX,
			int endY, int color) 
	{
		if (inside(startX, startY, Globals.g_image.width, Globals.g_image.height) == true)
		{						  	
			return floodFillFast(startX, startY, Globals.g_image.data[startX + startY*Globals.g_image.width], Globals.g_colors[0]);		
		}
		else
		{
			return new FastListPixel();
		}
	}
	
	// Scanline flood fill on a copy of the image, capped at 4096 scanline passes
    FastListPixel floodFillFast(int x,int y, int oldColor, int newColor) {
        FastListPixel filledPixels = new FastListPixel(4096);
               
        int width = Globals.g_image.width;
        int height = Globals.g_image.height;
        
        int[] data = Globals.g_image.data;
        
        // Filling this copy stops filled cells from matching oldColor, so they are not visited
        // again, while Globals.g_image.data stays unchanged and supplies each pixel's previous
        // color.
        int[] workingData = new int[width*height];
        for (int i = 0; i < width*height; i++)
        {
        	workingData[i] = data[i];
        }
       
        // source & target are the same
        if (newColor == oldColor) 
        {
               // Otherwise filled cells would still match oldColor and be revisited until the cap.
               return filledPixels;
        }
       
        if (inside(x, y, Globals.g_image.width, Globals.g_image.height) == false) return filledPixels;
       
        Stack<Integer> seeds = new Stack<Integer>();
       
        // Seeds are pushed as x then y and popped as y then x; the two orders must stay matched.
        seeds.push(x);
        seeds.push(y);
       
        int xi, yi;
       
        xi = x;
        yi = y;
                        
        boolean spanLeft = false;
        boolean spanRight = false;
       
        // When the cap is reached, the seeds still on the stack are dropped, and the list covers
        // only the passes already made.
        while (seeds.empty() == false && iterations < 4096) 
        {       
        	yi = seeds.pop();
        	
        	xi = seeds.pop();                               
              
               // Walk left past the start of the run of oldColor, then step back in by one.
               while(xi >= 0 && workingData[xi+yi*width] == oldColor)
               {
            	   xi--;                                
               }
              
               xi++;
              
              // The flags reset for each run. spanLeft tracks the row above (yi-1) and spanRight
              // the row below (yi+1), so only one seed is pushed for each stretch of oldColor in
              // those rows.
              spanLeft = false;
              spanRight = false;
       
              // Example: on a 3x1 canvas that is all oldColor, seeded at (1,0), the left walk
              // stops at -1 and returns to 0. Cells 0, 1 and 2 are filled, no seeds are pushed
              // because the height is 1, and three pixels are returned.
              while(xi < width)
              {                                        
                                        
            if (workingData[xi+yi*width] != oldColor)
            {
            	break;
            }
                                               
            workingData[xi+yi*width] = newColor;                         
            // The previous color is read from the unchanged image data.
            filledPixels.push((short)xi, (short)yi, newColor, data[xi+yi*width]);
      
            if  (!spanLeft && yi > 0)                             
            {                            
               if (workingData[xi + (yi-1)*width] == oldColor)
               {
                  seeds.push(xi);
                  seeds.push(yi-1);
                  spanLeft = true;
               }
            }
            else if (spanLeft &&  yi >= 0)
            {
               if (workingData[xi + (yi-1)*width] != oldColor)
               {
            	   spanLeft = false;
               }
            }
                                                                
               if (!spanRight && yi < height-1)                              
               {
                  if (workingData[xi + (yi+1)*width] == oldColor)
                  {
                     seeds.push(xi);
                     seeds.push(yi+1);
                     spanRight = true;
                  }
               }
               else if(spanRight && yi < height-1)
               {
                  if (workingData[xi + (yi+1)*width] != oldColor)
                  {
                     spanRight = false;
                  }
               }              
              
              xi++;                                  
           }
           
           iterations++;
        }       
       
       iterations = 0;
       
       return filledPixels;
       
    }
		
	boolean inside(int x, int y, int width, int height)
	{
		if (x >= 0 && y >= 0 && x < width && y < height)
			return true;
		
		return false;
	}
}
