/*
 * Saves the editor's undo/redo command history and the image size to a private binary file, and
 * restores them from it. saveState sizes a direct ByteBuffer from the command list and stores the
 * command-section size in SharedPrefs. It fills the buffer with a 4-byte header and then the
 * command section, and writes it in one channel write. loadState reads that stored size back to
 * allocate its buffer, so the file and the preference must come from the same save. Loading
 * replaces Globals.g_image and the command manager's list; both methods return 0 on success and -1
 * on failure.
 */
package com.bridaren.pixelartspriteeditor.Utilities;

import android.content.Context;
import android.content.ContextWrapper;

import com.bridaren.pixelartspriteeditor.Command.Command;
import com.bridaren.pixelartspriteeditor.Command.PixelCommand;
import com.bridaren.pixelartspriteeditor.CustomObjects.FastListPixel;
import com.bridaren.pixelartspriteeditor.CustomObjects.Pixel;
import com.bridaren.pixelartspriteeditor.Globals;
import com.bridaren.pixelartspriteeditor.Image.Image;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

public class StateManager {

	/**
	 * Stored inside the app-private "PASS" directory that both saveState and loadState open.
	 */
	private final static String LOCAL_STORAGE_COMMANDS_FILENAME = "state.pas";
	
	/**
	 * Type tag written before each command; readCommands decodes a body only for this tag.
	 */
	private static final int COMMAND_SET_PIXEL = 0;
	
	public static long saveState(Context ctx){
		SharedPrefs sp = new SharedPrefs(ctx);
		
		// This is stored before the file is written, because loadState sizes its buffer from this
		// value rather than from the file length.
		int sizeOfCommands = getSizeOfCommands();		//bytes - do not include header size cause header size never changes
		sp.writeInt("sizeOfCommands", sizeOfCommands);
		int sizeOfFile = sizeOfCommands + getSizeOfHeader(); //bytes 
		
		long headerTime, commandsTime, savingTime;		//debug
		
		try{
			ContextWrapper cw = new ContextWrapper(ctx);
			File dir = cw.getDir("PASS", Context.MODE_PRIVATE);
			
			if (!dir.exists()) dir.mkdir();
			
			File f = new File(dir, LOCAL_STORAGE_COMMANDS_FILENAME);
			if (!f.exists()) f.createNewFile();
			
			// Opening a FileOutputStream truncates an existing file, so a shorter save leaves no
			// bytes from an earlier, longer one.
			FileOutputStream fos = new FileOutputStream(f);
			FileChannel fc = fos.getChannel();
			
			if (fc != null){
				// Allocated at exactly the computed size; writing more than that throws
				// BufferOverflowException, which the catch below turns into -1.
				ByteBuffer buff = ByteBuffer.allocateDirect(sizeOfFile);
				headerTime = writeHeader(buff);
				commandsTime = writeCommands(buff);
				
				// flip() sets the limit to the bytes written and the position to zero, so the
				// write sends exactly the encoded content.
				buff.flip();
				
				fc.write(buff);
				// Times only the encoding into the buffer, not the disk write.
				savingTime = headerTime + commandsTime;
				Globals.log("Save took " + (savingTime / 1000000.0) + "ms");
				fc.close();
				fos.close();
			} else {
				Globals.log("Failed to acquire file channel");
				return -1;
			}
			
		} catch (Exception e){
			Globals.log("EXCEPTION****************************************************************************************");
			e.printStackTrace();
			return -1;
		}
		return 0;
	}
	
	public static long loadState(Context ctx){
		Globals.log("LOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOAAAAAAAAAD0");
		long headerTime, commandsTime, loadingTime;		//debug
		
		try{
			ContextWrapper cw = new ContextWrapper(ctx);
			File dir = cw.getDir("PASS", Context.MODE_PRIVATE);
			
			if (!dir.exists()){ Globals.log("Settings file parent directory does not exist"); return -1; }
			File f = new File(dir, LOCAL_STORAGE_COMMANDS_FILENAME);
			if (!f.exists()){ Globals.log("Settings file does not exist"); return -1; }
			FileInputStream fis = new FileInputStream(f);
			FileChannel fc = fis.getChannel();
			
			if (fc != null){
				SharedPrefs sp = new SharedPrefs(ctx);
				int sizeOfCommands = sp.getInt("sizeOfCommands");
				
				// Example: one pixel command with 3 new and 2 old pixels stored 84, so the buffer
				// here is 4 + 84 = 88 bytes.
				ByteBuffer buff = ByteBuffer.allocateDirect(getSizeOfHeader() + sizeOfCommands);
				
				//read the file into the buffer
				fc.read(buff);
				buff.mark();
				
				// After the flip, the limit equals the bytes actually read, so a read past them
				// throws BufferUnderflowException instead of returning zeros.
				buff.flip();		//this needs to be done to ready the buff for traversal
				
				try{
					// The header must be consumed first, because readCommands starts reading right
					// after its 4 bytes.
					headerTime = readHeader(buff);
					if (headerTime == 0){Globals.log("Invalid Header!"); return -1;}
					commandsTime = readCommands(buff, fc);
					if (commandsTime == -1){Globals.log("Invalid Commands!"); return -1;}
					loadingTime = headerTime + commandsTime;
					Globals.log("Load took " + loadingTime / 1000000.0 + "ms");
				} catch (Exception ex){
					// A short or empty file fails the load.
					ex.printStackTrace();
					return -1;
				} finally {
					fc.close();
					fis.close();
				}
			} else {
				Globals.log("Failed to acquire file channel");
				return -1;
			}
		} catch (Exception e){
			Globals.log("EXCEPTION*******************************************************************");
			e.printStackTrace();
			return -1;
		}
		
		return 0;
	}
	
	private static int getSizeOfCommands(){
		// Example: one pixel command with 3 new and 2 old pixels gives 8 + 4 + 12 + 3*12 + 2*12 =
		// 84 bytes.
		int total = 8;	//8 for the current commandID Integer & the number of commands integer
		List<Command> commands = Globals.g_commandManager.getCommandList();
		
		for (int i = 0; i < commands.size(); i++){
			// Other command types add no bytes, matching writeCommands, which writes no body for
			// them.
			if (commands.get(i) instanceof PixelCommand){
				total += 4;		//4 for the command ID length
				total += 2 + 2 + 4 + 4;	//command ID + command ID + new pixels count + old pixels count
				// 12 bytes per pixel: two shorts for x and y plus two ints for color and
				// previousColor.
				total += ((PixelCommand)commands.get(i)).getNewPixels().size() * 12;	
				total += ((PixelCommand)commands.get(i)).getOldPixels().size() * 12;
			}
		}
		
		return total;
	}
	
	private static int getSizeOfHeader(){
		// Two shorts: image width then height.
		return 4;
	}
	
	private static long writeHeader(ByteBuffer buff){
		long startTime = System.nanoTime();
		
		
		// With no image, zeros are written so the header still takes its fixed 4 bytes.
		if (Globals.g_image != null){
			// The cast keeps only the low 16 bits, so sizes above 32767 read back as negative.
			buff.putShort((short) Globals.g_image.width);
			buff.putShort((short) Globals.g_image.height);
		} else {
			buff.putShort((short) 0);
			buff.putShort((short) 0);
		}
		
		return System.nanoTime() - startTime;
	}
	
	private static long writeCommands(ByteBuffer buff){
		long startTime = System.nanoTime();
		
		// The order is current command index, then command count, then each command; readCommands
		// reads them back in this order.
		buff.putInt(Globals.g_commandManager.getCurrentCommand());
		List<Command> commands = Globals.g_commandManager.getCommandList();
		buff.putInt(commands.size());
		
		for (int i = 0; i < commands.size(); i++){
			if (commands.get(i) instanceof PixelCommand){
				writePixelCommand((PixelCommand)commands.get(i), buff);
			} else {
				Globals.log("UNSUPPORTED COMMAND TO WRITE TO FILE!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
			}
		}
		
		return System.nanoTime() - startTime;
	}
	
	//0 = SetPixel
	//SetPixel writes this way:
	//4 bytes - command ID that tells what kind of command
	//2 bytes - buffer ID (short)
	//2 bytes - command ID (short)
	//then from here on out, kind of like a header. Totals up the # of subcommands here
	//4 bytes - set pixel commands in new pixel list (total, as an integer)
	//4 bytes - set pixel commands in old pixel list (total, as an integer)
	//repeat for each new pixel:
	//	2 bytes - x (short)
	//	2 bytes - y (short)
	//	4 bytes - new pixel color (integer)
	//	4 bytes - previous pixel color (integer)
	//repeat for each old pixel:
	//	same as above
	private static void writePixelCommand(PixelCommand command, ByteBuffer buff){
		buff.putInt(COMMAND_SET_PIXEL);
		// getCommandID is written before getID; readPixelCommand reads them back in that same
		// order as commandID then id.
		buff.putShort(command.getCommandID());
		buff.putShort(command.getID());
		buff.putInt(command.getNewPixels().size());
		buff.putInt(command.getOldPixels().size());
		
		for (int i = 0; i < command.getNewPixels().size(); i++){
			// Reads the list's items array directly, bounded by size().
			Pixel temp = command.getNewPixels().items[i];
			buff.putShort(temp.x);
			buff.putShort(temp.y);
			buff.putInt(temp.color);
			buff.putInt(temp.previousColor);
		}
		
		for (int i = 0; i < command.getOldPixels().size(); i++){
			Pixel temp = command.getOldPixels().items[i];
			buff.putShort(temp.x);
			buff.putShort(temp.y);
			buff.putInt(temp.color);
			buff.putInt(temp.previousColor);
		}
	}
	
	private static long readHeader(ByteBuffer buff) throws Exception{
		long startTime = System.nanoTime();
		
		short width; short height;
		width = buff.getShort();
		height = buff.getShort();
		
		// The global image is replaced with a new one of the saved size before any command is
		// decoded.
		Globals.g_image = new Image(width, height, 0);
		
		return System.nanoTime() - startTime;
	}
	
	private static long readCommands(ByteBuffer buff, FileChannel channel){
		long startTime = System.nanoTime();
		
		int currentCommand = buff.getInt();
		int numCommands = buff.getInt();
		
		// Commands are collected in a fresh list, so the command manager is only changed after
		// every command parses.
		ArrayList<Command> commands = new ArrayList<Command>();
		try {
			SharedPrefs sp = new SharedPrefs(Globals.g_editorActivity);
			int sizeOfCommands = sp.getInt("sizeOfCommands");
			
			for (int i = 0; i < numCommands; i++){
				int commandType = buff.getInt();
				if (commandType == COMMAND_SET_PIXEL){
					readPixelCommand(commands, buff);
				}
			}
			
		} catch (Exception e){
			Globals.log("Exception reading in commands******************************************************");
			if (e.getMessage() != null) Globals.log(e.getMessage());
			e.printStackTrace();
			return -1;
		}
		
		// Installs the decoded history and current index, then refreshes the editor's undo/redo
		// controls to match; this needs Globals.g_editorActivity to be set.
		Globals.g_commandManager.setCommands(currentCommand, commands);
		Globals.g_editorActivity.setUndoRedoAvailable(Globals.g_commandManager.undoAvailable(), Globals.g_commandManager.redoAvailable());
		
		return System.nanoTime() - startTime;
	}
	
	private static void readPixelCommand(ArrayList<Command> commands, ByteBuffer buff){
		// Fields are read in the order writePixelCommand wrote them, with all new pixels before
		// all old ones; each group of 12 bytes becomes one pushed pixel.
		short commandID = buff.getShort();
		short id = buff.getShort();
		int newPixelCount = buff.getInt();
		int oldPixelCount = buff.getInt();
		
		FastListPixel oldPixels = new FastListPixel();
		FastListPixel newPixels = new FastListPixel();
		
		for (int i = 0; i < newPixelCount; i++){
			short x = buff.getShort();
			short y = buff.getShort();
			int color = buff.getInt();
			int previousColor = buff.getInt();
			newPixels.push(x, y, color, previousColor);
		}
		
		for (int i = 0; i < oldPixelCount; i++){
			short x = buff.getShort();
			short y = buff.getShort();
			int color = buff.getInt();
			int previousColor = buff.getInt();
			oldPixels.push(x, y, color, previousColor);
		}
		
		commands.add(new PixelCommand(commandID, id, newPixels, oldPixels));
	}
}
