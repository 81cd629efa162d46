/*
 * Keeps the edit history as a list plus a cursor, currentCommand, which counts how many entries
 * are applied and is therefore also the index of the next one to redo. Adding a command drops
 * everything past the cursor, executes the new command and advances the cursor. Undo and redo move
 * the cursor across a whole run of adjacent entries that share one id, so a multi-part edit
 * reverses as one step. Each of these refreshes the editor's undo and redo buttons through
 * Globals.g_editorActivity, which must be set before any of them runs.
 */
package com.bridaren.pixelartspriteeditor.Command;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.bridaren.pixelartspriteeditor.Globals;

import java.util.ArrayList;
import java.util.List;

public class CommandManager
{
  protected Context mContext;
  private int currentCommand;
  private List<Command> mCommandList;

  public CommandManager(Context context)
  {
    currentCommand = 0;
    mCommandList = new ArrayList<Command>();
    mContext = context;
  }

  public List<Command> getCommandList() { return mCommandList; }
  public int getCurrentCommand() { return currentCommand; }

  public Command getLastCommand()
  {
    return mCommandList.get(currentCommand - 1);
  }

  /**
   * Finds the first applied entry carrying id, or stops at the cursor if none does. From there it
   * collects the run of consecutive entries with that id, which may extend past the cursor, and
   * casts each one to PixelCommand.
   */
  public ArrayList<PixelCommand> getLastPixelCommands(int id)
  {
    int index = 0;
    while(index < currentCommand)
    {
      if(mCommandList.get(index).id == id)
        break;
      index++;
    }

    ArrayList<PixelCommand> commands = new ArrayList<PixelCommand>();
    while(index < mCommandList.size())
    {
      if(mCommandList.get(index).id != id)
        break;
      commands.add((PixelCommand) mCommandList.get(index));
      index++;
    }

    return commands;
  }

  public void setCurrentCommand(int i) { currentCommand = i; }
  public void setCommands(List<Command> commands) { mCommandList = commands; }

  public void reset()
  {
    mCommandList.clear();
    currentCommand = 0;
  }

  public boolean undoAvailable()
  {
    if(currentCommand <= 0) return false;
    return true;
  }

  public boolean redoAvailable()
  {
    if(currentCommand >= mCommandList.size()) return false;
    return true;
  }

  public void addNewCommand(Command newCommand)
  {
    // Example: with 5 entries and the cursor at 3, entries 4 and 3 are dropped, the new command
    // goes in at 3, and the cursor becomes 4.
    for(int i = mCommandList.size() - 1; i >= currentCommand; i--)
    {
      mCommandList.remove(i);
    }

    mCommandList.add(currentCommand, newCommand);

    newCommand.execute();

    ++currentCommand;
    Globals.g_editorActivity.setUndoRedoAvailable(this.undoAvailable(), this.redoAvailable());
  }

  public void undo()
  {
    if(currentCommand > 0)
    {
      --currentCommand;
      // With ids [1, 2, 2, 2] and the cursor at 4, all three entries with id 2 are undone newest
      // first and the cursor ends at 1. The increment after the loop cancels the loop's final
      // overshoot.
      short commandID = mCommandList.get(currentCommand).id;
      while(currentCommand > -1 && mCommandList.get(currentCommand).id == commandID)
      {
        mCommandList.get(currentCommand).undo();
        --currentCommand;
      }
      ++currentCommand;
    }
    else
    {
      Toast.makeText(mContext, "Nothing more to Undo.", Toast.LENGTH_SHORT).show();
    }
    Globals.g_editorActivity.setUndoRedoAvailable(this.undoAvailable(), this.redoAvailable());
  }



  public void undoAndRemove()
  {
    if(currentCommand > 0)
    {
      --currentCommand;
      short commandID = mCommandList.get(currentCommand).id;
      while(currentCommand > -1 && mCommandList.get(currentCommand).id == commandID)
      {
        mCommandList.get(currentCommand).undo();
        // Follows the same walk as undo, but each undone entry is deleted, so it cannot be redone.
        mCommandList.remove(currentCommand);
        --currentCommand;
      }
      ++currentCommand;
    }
    else
    {
      Toast.makeText(mContext, "Nothing more to Undo.", Toast.LENGTH_SHORT).show();
    }
    Globals.g_editorActivity.setUndoRedoAvailable(this.undoAvailable(), this.redoAvailable());
  }

  public void redo()
  {
    if(currentCommand < mCommandList.size())
    {
      short commandID = mCommandList.get(currentCommand).id;
      while(currentCommand < mCommandList.size() && mCommandList.get(currentCommand).id == commandID)
      {
        mCommandList.get(currentCommand).redo();
        ++currentCommand;
      }
    }
    else
    {
      Toast.makeText(mContext, "Nothing more to Redo.", Toast.LENGTH_SHORT).show();
    }
    Globals.g_editorActivity.setUndoRedoAvailable(this.undoAvailable(), this.redoAvailable());
  }

  public void debug()
  {
    log("Current command: " + currentCommand);
    log("---------Command List---------");
    for(int i = 0; i < mCommandList.size(); ++i)
    {
      mCommandList.get(i).debug();
    }
    log("------------------------------");
  }

  public void log(String s)
  {
    Log.e("324", s);
  }

  public void setCommands(int commandIndex, ArrayList<Command> commands)
  {
    this.mCommandList = commands;
    this.setCurrentCommand(commandIndex);
    int index = 0;
    // Replays entries 0 to commandIndex - 1 onto the current image with redoFast, which does not
    // record old pixels. commandIndex is expected to lie between 0 and the list size.
    while(index != commandIndex)
    {
      mCommandList.get(index).redoFast();
      ++index;
    }
  }
}
