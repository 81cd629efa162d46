/*
 * Turns a touch gesture into undoable pixel edits. Each first-finger down or move asks the Brush
 * for the pixels from the last cell to the current cell and hands them to Globals.g_commandManager
 * as a PixelCommand tagged with the shared commandID. Every command from one stroke carries the
 * same ID, and onFirstFingerUp advances the ID once the stroke has added anything. In
 * pixel-perfect mode, finger up first rebuilds the stroke through prunedPixels, isMessyPixels and
 * isDiagonal so that L-shaped corners are reverted. A second finger landing after the first has
 * drawn calls undoAndRemove and starts a new ID; each finger's calls are expected in down, move,
 * up order.
 */
package com.bridaren.pixelartspriteeditor.Draw;

import android.graphics.Point;
import android.view.MotionEvent;

import com.bridaren.pixelartspriteeditor.Command.PixelCommand;
import com.bridaren.pixelartspriteeditor.CustomObjects.FastListPixel;
import com.bridaren.pixelartspriteeditor.CustomObjects.Pixel;
import com.bridaren.pixelartspriteeditor.Globals;

import java.util.ArrayList;

/**
 * Turns touch events, given as the touched cell's column and row, into PixelCommands. Slot 0 of
 * each per-finger array belongs to the first finger and slot 1 to the second.
 */
public class DrawController 
{
	/**
	 * May be null; every handler then skips the brush calls and adds no command.
	 */
	protected Brush brush;
	/**
	 * Static, so all controllers share and advance one counter; it tags every PixelCommand and is
	 * the key given to getLastPixelCommands.
	 */
	static public int commandID;
	protected String actionMessage;
	
	/**
	 * Indexed [finger][axis], where axis 0 is the cell column and axis 1 the row.
	 */
	public int[][] touchDown = new int[2][2];
	public int[][] currentPosition = new int[2][2];
	public int[][] lastPosition = new int[2][2];
	/**
	 * Set on each down and up from cellInside; touches outside the canvas are still passed to the
	 * brush.
	 */
	public boolean[] downInsideCanvas = new boolean[2];
	public boolean[] upInsideCanvas = new boolean[2];
	public boolean twoFingersDown;
	public boolean useSetColor;
	
	/**
	 * IDs recorded for commands added during the current first-finger stroke; non-empty means the
	 * stroke changed pixels, which gates the pruning and ID advance on finger up and the undo on
	 * second-finger down.
	 */
	protected ArrayList<Integer> commandIDs;
	
	public DrawController()
	{
		cleared = new boolean[2];
		commandIDs = new ArrayList<Integer>();
	}
	
	public DrawController(Brush brush, String actionMessage)
	{
		this.brush = brush;
		cleared = new boolean[2];
		commandIDs = new ArrayList<Integer>();
		this.actionMessage = actionMessage;
	}
	
	public void setActionMessage(String actionMessage)
	{
		this.actionMessage = actionMessage;
	}
	
	public void setBrush(Brush brush)
	{
		this.brush = brush;
	}
	
	protected boolean[] cleared;
	
	public boolean onFirstFingerDown(MotionEvent ev, int cellX, int cellY)
	{		
		twoFingersDown = false;
		touchDown[0][0] = cellX;
		touchDown[0][1] = cellY;
		
		currentPosition[0][0] = cellX;
		currentPosition[0][1] = cellY;
		
		if (brush != null)
			brush.onFirstFingerDown(cellX, cellY);
		
		lastPosition[0][0] = cellX;
		lastPosition[0][1] = cellY;
			
		
		if (cellInside(cellX, cellY) == true)
			downInsideCanvas[0] = true;
		else
			downInsideCanvas[0] = false;
		
		if (brush != null)
		{
			
			// Start and end are the same cell here, so the brush reports what a tap on this cell
			// paints.
			FastListPixel pixels = brush.getAffectedPixels(lastPosition[0][0], lastPosition[0][1], currentPosition[0][0], currentPosition[0][1], Globals.g_colors[0]);
						
			if (pixels.size() > 0)
			{
				commandIDs.add(commandID);
				Globals.g_commandManager.addNewCommand(new PixelCommand(pixels, commandID));
			}
		}
		
		
		return true;
	}
	
	public boolean onFirstFingerMove(MotionEvent ev, int cellX, int cellY)
	{
		currentPosition[0][0] = cellX;
		currentPosition[0][1] = cellY;
		
		if (brush != null)
		{
			brush.onFirstFingerMove(cellX, cellY);
			FastListPixel pixels = brush.getAffectedPixels(lastPosition[0][0], lastPosition[0][1], currentPosition[0][0], currentPosition[0][1], Globals.g_colors[0]);			
			
			// Staying in the same cell with a one-pixel result would only repeat the last command,
			// so nothing is added; lastPosition already holds this cell.
			if (cellX == lastPosition[0][0] && cellY == lastPosition[0][1] &&
			pixels.size() == 1)
			{
				return true;
			}
			else
			{
				if (pixels.size() > 0)
				{
					commandIDs.add(commandID);
					Globals.g_commandManager.addNewCommand(new PixelCommand(pixels, commandID));
				}
			}
		}
		
		// The next move draws from here, so consecutive commands join into one continuous line.
		lastPosition[0][0] = cellX;
		lastPosition[0][1] = cellY;
		
		return true;
	}
	
	static private final Point[] points = new Point[] 
			{
				new Point(25, 5),
				new Point(22, 5),
				new Point(23, 5),
				new Point(24, 5),
				new Point(21, 5),
				new Point(20, 6),
				new Point(19, 6),
				new Point(17, 7),
				new Point(18, 7),
				new Point(16, 7),
				new Point(15, 7),
				new Point(15, 8)
			};
	
	public boolean onFirstFingerUp(MotionEvent ev, int cellX, int cellY )
	{
		currentPosition[0][0] = cellX;
		currentPosition[0][1] = cellY;
		
		if (cellInside(cellX, cellY) == true)
			upInsideCanvas[0] = true;
		else
			upInsideCanvas[0] = false;			
		
		if (brush != null)
		{
			brush.onFirstFingerUp(cellX, cellY);
		}
		
		if (commandIDs.size() > 0)
		{
			if (Globals.g_pixelPerfect == true && Globals.g_currentTool != 5)
			{
				// The pruned result is added as one more command under the stroke's own ID, on top
				// of the commands the stroke already added.
				FastListPixel pixels = prunedPixels(Globals.g_commandManager.getLastPixelCommands(commandID));
				if (pixels.size() > 0)
				{
					Globals.g_commandManager.addNewCommand(new PixelCommand(pixels, commandID));
				}
			}
			
			// Clearing and advancing here starts the next stroke in a fresh group; a stroke that
			// added nothing keeps the current ID.
			commandIDs.clear();			
			commandID++;
		}
				
		return true;
	}	
	
	
	
	/**
	 * True when the pixels at index-2 and index are diagonal neighbours while index-1 is not
	 * diagonal to index-2, so index-1 is the corner of an L step. Example: (0,0),(1,0),(1,1) gives
	 * true at index 2, while (0,0),(1,1),(2,2) gives false. Indices below 2 always give false.
	 */
	protected boolean isMessyPixels(FastListPixel pixels, int index)
	{
		if (index > 1)
		{
			Pixel pixel0 = pixels.get(index);
			Pixel pixel1 = pixels.get(index-1);
			Pixel pixel2 = pixels.get(index-2);
			
			if (isDiagonal(pixel0.x, pixel0.y, pixel2.x, pixel2.y))
			{
				if (isDiagonal(pixel1.x, pixel1.y, pixel2.x, pixel2.y) == false)
				{
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Returns a new list each call, since the returned list becomes the pixels of a command
	 * that undo and redo replay later. A corner pixel is reverted to previousColor, and the index
	 * then skips one so the next pixel is not judged against it. Example: (0,0),(1,0),(1,1),(2,1)
	 * reverts (1,0), then the loop ends.
	 */
	protected FastListPixel prunePixels(ArrayList<Pixel> pixels)
	{
		FastListPixel compactList = new FastListPixel(pixels.size());
		
		for (int index = 0; index < pixels.size(); index++)
		{
			compactList.push(pixels.get(index));
		}
		
		int index = 2;
		while (index < compactList.size())			
		{
			if (isMessyPixels(compactList, index) == true)
			{			
				compactList.get(index-1).color = compactList.get(index-1).previousColor;
				index++;
			}
			else
			{				
				compactList.get(index-1).color = Globals.g_colors[0];					
			}
			
			index++;
			
		}
		
		return compactList;
	}
	
	/**
	 * Expects at least one command, each with at least one pixel. It merges the stroke into one
	 * path: each command's pixels are read from the last back to index 1, and a pixel equal to the
	 * one just read is dropped. A command's last pixel is also skipped when it equals the path's
	 * current end. Example: [(0,0),(1,0),(1,0),(2,0)] yields (2,0),(1,0). Each new Pixel keeps the
	 * original previousColor.
	 */
	protected FastListPixel prunedPixels(ArrayList<PixelCommand> pixelCommands)
	{
		ArrayList<Pixel> allPixels = new ArrayList<Pixel>();
		
		FastListPixel pixels = pixelCommands.get(0).newPixels;
		
		Pixel lastPixel = pixels.get(pixels.size()-1);
		allPixels.add(new Pixel(lastPixel.x, lastPixel.y, Globals.g_colors[0], lastPixel.previousColor));
		
		for (int j = pixels.size()-2; j > 0; j--)
		{
			Pixel currentPixel = pixels.get(j);					
			
			if (currentPixel.x != lastPixel.x || currentPixel.y != lastPixel.y)
			{
				allPixels.add(new Pixel(currentPixel.x, currentPixel.y, Globals.g_colors[0], currentPixel.previousColor));
			}
			
			lastPixel = currentPixel;
		}
		
		for (int i = 1; i < pixelCommands.size(); i++)
		{
			FastListPixel pixels1 = pixelCommands.get(i).newPixels;
			
			lastPixel = pixels1.get(pixels1.size()-1);
			
			if (lastPixel.x != allPixels.get(allPixels.size()-1).x || lastPixel.y != allPixels.get(allPixels.size()-1).y)
			{
				allPixels.add(new Pixel(lastPixel.x, lastPixel.y, Globals.g_colors[0], lastPixel.previousColor));
			}						
									
			for (int j = pixels1.size()-2; j > 0; j--)
			{
				Pixel currentPixel = pixels1.get(j);
				
				if (currentPixel.x != lastPixel.x || currentPixel.y != lastPixel.y)
				{
					allPixels.add(new Pixel(currentPixel.x, currentPixel.y, Globals.g_colors[0],  currentPixel.previousColor));
				}						
				
				lastPixel = currentPixel;
			}
		}			
		
		for (int i = 0; i < allPixels.size(); i++)
		{		
			allPixels.get(i).color =  Globals.g_colors[0];
		}
		
		return prunePixels(allPixels);
	}
	
	public boolean onSecondFingerDown(MotionEvent ev, int cellX, int cellY)
	{
		twoFingersDown = true;
		this.touchDown[1][0] = cellX;
		this.touchDown[1][1] = cellY;
		
		currentPosition[1][0] = cellX;
		currentPosition[1][1] = cellY;
		
		if (cellInside(cellX, cellY) == true)
			downInsideCanvas[1] = true;
		else
			downInsideCanvas[1] = false;
		
		if (brush != null)
		{
			brush.onSecondFingerDown(cellX, cellY);			
		}
		
		// Cancels the stroke the first finger drew, and moves the ID on so that later commands do
		// not join the cancelled group.
		if (commandIDs.size() > 0)
		{
			commandIDs.clear();
			Globals.g_commandManager.undoAndRemove();
			commandID++;		
		}
		
		lastPosition[1][0] = cellX;
		lastPosition[1][1] = cellY;
		
		return true;
	}
	
	
	
	public boolean onSecondFingerMove(MotionEvent ev, int cellX, int cellY)
	{
		currentPosition[1][0] = cellX;
		currentPosition[1][1] = cellY;
		
		if (brush != null)
		{
			brush.onSecondFingerMove(cellX, cellY);
		}
		
		return true;
	}
	
	public boolean onSecondFingerUp(MotionEvent ev, int cellX, int cellY)
	{
		currentPosition[1][0] = cellX;
		currentPosition[1][1] = cellY;
		
		if (cellInside(cellX, cellY) == true)
			upInsideCanvas[1] = true;
		else
			upInsideCanvas[1] = false;
				
		twoFingersDown = false;
		
		if (brush != null)
		{
			brush.onSecondFingerUp(cellX, cellY);
		}
			
		return true;
	}
	
	/**
	 * Bounds test against Globals.g_image; it only feeds the inside-canvas flags.
	 */
	boolean cellInside(int x, int y)
	{
		if  (x >= 0 && x < Globals.g_image.width &&
			y >= 0 && y < Globals.g_image.height)
		{
			return true;
		}
		
		return false;
	}
	
	/**
	 * True only when the cells differ by exactly one in both x and y; the shorts are widened to
	 * int before the arithmetic. Example: (3,3) against (2,4) is diagonal, but (3,3) against (3,4)
	 * is not.
	 */
	protected boolean isDiagonal(short cx, short cy, short dx, short dy)
	{
		if ((cx-1 == dx) && (cy-1 == dy))
		{
			return true;
		}
		else
		{
			if ((cx+1 == dx) && (cy-1 == dy))
			{
				return true;
			}
			else
			{
				if ((cx-1 == dx) && (cy+1 == dy))
				{
					return true;
				}
				else
				{
					if ((cx+1 == dx) && (cy+1 == dy))
					{
						return true;
					}
				}
			}
		}
		
		return false;
	}
}
