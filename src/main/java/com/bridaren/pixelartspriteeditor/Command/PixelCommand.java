/*
 * Applies a list of pixel changes to the shared image in Globals.g_image. execute writes each new
 * pixel's color and rebuilds oldPixels from the image data as it goes. undo writes the colors held
 * in oldPixels back. redo runs execute again, while redoFast only writes the new colors and leaves
 * oldPixels untouched.
 */
package com.bridaren.pixelartspriteeditor.Command;

import static com.bridaren.pixelartspriteeditor.Globals.g_commandManager;
import static com.bridaren.pixelartspriteeditor.Globals.g_image;
import static com.bridaren.pixelartspriteeditor.Globals.log;

import com.bridaren.pixelartspriteeditor.CustomObjects.FastListPixel;
import com.bridaren.pixelartspriteeditor.CustomObjects.Pixel;
import com.bridaren.pixelartspriteeditor.Globals;

public class PixelCommand extends Command
{
  /**
   * Uses commandID as both the command id and the grouping id.
   */
  public PixelCommand(FastListPixel pixels, int commandID)
  {
    setCommandID((short)commandID);
    newPixels = pixels;
    id = (short)commandID;
  }
  /**
   * The grouping id comes from id, separately from commandID.
   */
  public PixelCommand(int commandID, int id, FastListPixel newPixelList, FastListPixel oldPixelList)
  {
    this.setCommandID((short)commandID);
    this.id = (short)id;
    newPixels = newPixelList;
    oldPixels = oldPixelList;
  }

  @Override
  public void execute()
  {
    int[] data = g_image.data;
    if(this.newPixels == null)
      this.newPixels = new FastListPixel();
    // oldPixels is emptied or created on every run, so a redo captures the image as it is at that
    // moment, not as it was the first time.
    if(this.oldPixels == null)
      this.oldPixels = new FastListPixel(16);
    else
      this.oldPixels.clear();

    for(int i = 0; i < this.newPixels.size(); ++i)
    {
      Pixel pixel = newPixels.items[i];
      // Row-major index: in a 16-wide image, pixel (3, 2) maps to 3 + 2 × 16 = 35.
      int index = pixel.x + (pixel.y*g_image.width);
      oldPixels.push(pixel.x, pixel.y, pixel.previousColor, data[index]);
      data[index] = pixel.color;
    }
  }

  private void executeFast()
  {
    int[] data = g_image.data;
    if(newPixels != null && newPixels.size() > 0)
    {
      for(int i = 0; i < newPixels.size(); ++i)
      {
        Pixel pixel = newPixels.items[i];
        data[pixel.x + (pixel.y*g_image.width)] = pixel.color;
      }
    }
  }

  @Override
  public void undo()
  {
    int[] data = g_image.data;
    int size = oldPixels.size();
    for(int i = 0; i < size; ++i)
    {
      Pixel pixel = oldPixels.items[i];
      data[pixel.x + (pixel.y*g_image.width)] = pixel.color;
    }
    // CommandManager calls undo and redo entry by entry and refreshes these flags again once its
    // loop ends.
    Globals.g_editorActivity.setUndoRedoAvailable(g_commandManager.undoAvailable(), g_commandManager.redoAvailable());
  }

  @Override
  public void redo()
  {
    this.execute();
    Globals.g_editorActivity.setUndoRedoAvailable(g_commandManager.undoAvailable(), g_commandManager.redoAvailable());
  }

  @Override
  protected void redoFast()
  {
    this.executeFast();
  }

  @Override
  public void debug()
  {
    log("    Modified size " + newPixels.size() + " with ID: " + id);
  }

  @Override
  public void clean()
  {

  }

} // end of class
