/*
 * Shifts the whole image by the distance the finger is dragged, as a one-step tool because
 * maxSteps is 1. Down keeps a layer Image built from Globals.g_image and zeroes the offset,
 * without calling the base down handler. Each move replaces the previous move's command with one
 * that clears every cell to 0 and writes the image content at the accumulated offset. Up runs the
 * inherited handlers and clears Globals.g_modeMoving.
 */
package com.bridaren.pixelartspriteeditor.Draw;

import android.view.MotionEvent;

import com.bridaren.pixelartspriteeditor.Command.PixelCommand;
import com.bridaren.pixelartspriteeditor.CustomObjects.FastListPixel;
import com.bridaren.pixelartspriteeditor.Globals;
import com.bridaren.pixelartspriteeditor.Image.Image;

public class MoveDrawController extends MultiStepDrawController 
{
	int upperLeftX;
	int upperLeftY;
	
	FastListPixel pixels;
	Image layer;
	
	public MoveDrawController() 
	{
		maxSteps = 1;
	}
	
	public MoveDrawController(Brush brush, String actionMessage) 
	{
		super(brush, actionMessage);
		maxSteps = 1;
	}
	
	@Override
	public boolean onFirstFingerDown(MotionEvent ev, int cellX, int cellY) 
	{
		layer = new Image(Globals.g_image);			

		upperLeftX = 0;
		upperLeftY = 0;

		lastPosition[0][0] = cellX;
		lastPosition[0][1] = cellY;
		firstIteration = true;
		
		return true;
	}

	@Override
	public boolean onFirstFingerMove(MotionEvent ev, int cellX, int cellY) 
	{
		
		if (firstIteration == true)
		{
			firstIteration = false;
		}
		else
		{
			// Undo the previous move's command, because upperLeftX/Y hold the total offset since
			// touch-down, not just the last step.
			Globals.g_commandManager.undo();
		}				
		
		// Room for both passes: one entry per cell for the clear, and at most one per cell for the
		// shifted copy.
		pixels = new FastListPixel(Globals.g_image.width*Globals.g_image.height*2);
		
		int diffX = cellX - lastPosition[0][0];
		int diffY = cellY - lastPosition[0][1];
		
		upperLeftX += diffX;
		upperLeftY += diffY;
		
		int[] layerData = layer.data;
		int[] imageData = Globals.g_image.data;
		
		for (short y = 0; y < Globals.g_image.height; y++)
		{
			int rowOffset = Globals.g_image.width*y;
			
			for (short x = 0; x < Globals.g_image.width; x++)
			{				
				// Every cell is first set to 0, with its current value as the previous color.
				pixels.push(x, y, 0, imageData[x+rowOffset]);
			}
		}
		
		int startX = upperLeftX;
		int endX = Globals.g_image.width + upperLeftX;
		int startY = upperLeftY;
		int endY = Globals.g_image.height + upperLeftY;
		
		int startX2 = 0;				
		int startY2 = 0;
		
		// Clip the destination to the canvas and move the source start by the same amount.
		// Example: with width 16 and upperLeftX -3, startX becomes 0, endX 13 and startX2 3, so
		// columns 3..15 land on columns 0..12.
		if (startX < 0)
		{
			startX2 += -startX;
			startX = 0;
		}
		if (startX >= Globals.g_image.width)
		{
			startX2 += startX-Globals.g_image.width;
			startX = Globals.g_image.width;
		}						
		if (endX < 0)
			endX = 0;
		if (endX > Globals.g_image.width)
			endX = Globals.g_image.width;
		if (startY < 0)
		{
			startY2 += -startY;
			startY = 0;
		}
		if (startY >= Globals.g_image.height)
		{
			startY2 = Globals.g_image.height;
			startY = Globals.g_image.height;
		}									
		if (endY < 0)
			endY = 0;
		if (endY > Globals.g_image.height)
			endY = Globals.g_image.height;
		
		for (short y = (short)startY; y < endY; y++)
		{
			int rowOffset = Globals.g_image.width*y;
			int rowOffset2 = Globals.g_image.width*startY2;
			int xx = startX2;
			for (short x = (short)startX; x < (short)endX; x++)
			{
				// The color comes from the image at the shifted source cell and the previous color
				// from layer at the destination; these cells appear a second time after the clear
				// pass.
				pixels.push(x, y, imageData[xx+rowOffset2], layerData[x+rowOffset]);
				xx++;
			}
			startY2++;
		}
		
		// Post-increment gives each move command its own ID.
		Globals.g_commandManager.addNewCommand(new PixelCommand(pixels, commandID++));		
		
		lastPosition[0][0] = cellX;
		lastPosition[0][1] = cellY;
		
		return true;
	}
	@Override
	public boolean onFirstFingerUp(MotionEvent ev, int cellX, int cellY) 
	{
		// Reaches DrawController's up handler, which notifies the brush; commandIDs is still empty
		// here, so no pruning takes place.
		super.onFirstFingerUp(ev, cellX, cellY);
		Globals.g_modeMoving = false;
		return true;
	}
}
