/*
 * Base type for undoable edits to the shared image. CommandManager groups consecutive entries that
 * share id into one undo or redo step; mCommandID is stored separately. oldPixels starts as an
 * empty list, and newPixels stays null until a subclass sets it.
 */
package com.bridaren.pixelartspriteeditor.Command;

import com.bridaren.pixelartspriteeditor.CustomObjects.FastListPixel;

public abstract class Command
{
  public short id;
  public FastListPixel newPixels;
  public FastListPixel oldPixels;
  public short mCommandID;

  public Command()
  {
    oldPixels = new FastListPixel();
  }
  public abstract void execute();
  public abstract void undo();
  public abstract void redo();
  protected abstract void redoFast();
  public abstract void clean();
  public abstract void debug();
  public void setCommandID(short commandID) { mCommandID = commandID; }
  public short getCommandID() { return mCommandID; }
  public short getID() { return id; }
  public FastListPixel getNewPixels() { return newPixels; }
  public FastListPixel getOldPixels() { return oldPixels; }
}
