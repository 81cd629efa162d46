/*
 * Rotates the shared image a quarter turn clockwise, and undoes that with three more quarter
 * turns, since four make a full turn. Each turn builds a new Image sized with height and width
 * swapped, copies the name, date and id across, replaces Globals.g_image with it and redraws the
 * editor view. Anything still holding the earlier Image keeps the unrotated data.
 */
package com.bridaren.pixelartspriteeditor.Command;

import static com.bridaren.pixelartspriteeditor.Globals.g_image;
import static com.bridaren.pixelartspriteeditor.Globals.log;

import com.bridaren.pixelartspriteeditor.Globals;
import com.bridaren.pixelartspriteeditor.Image.Image;

public class RotateCommand extends Command
{
  public RotateCommand(int commandID)
  {
    setCommandID((short)commandID);
    this.id = (short)commandID;
  }

  @Override
  public void execute()
  {
    rotateRight();
  }

  private void executeFast()
  {
    rotateRight();
  }

  @Override
  public void undo()
  {
    for(int i = 0; i < 3; ++i)
    {
      rotateRight();
    }
  }

  @Override
  public void redo()
  {
    this.execute();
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

  private void rotateRight() // is called 3 times for left rotation
  {
    int[] oldData = g_image.data;
    Image image = new Image(g_image.height, g_image.width, 0);

    for(short x = 0; x < g_image.width; ++x)
    {
      for(short y = 0; y < g_image.height; ++y)
      {
        // Column y of row x in the new image comes from old pixel (x, height - 1 - y); for a
        // 2-wide, 3-tall image, the new top-left pixel comes from the old bottom-left.
        image.data[g_image.height*x + y] = oldData[(g_image.height - y - 1)*g_image.width + x];
      }
    }
    image.name = g_image.name;
    image.date = g_image.date;
    image.id = g_image.id;
    g_image = image;
    Globals.g_editorActivity.invalidateEditorView();
  }
}
