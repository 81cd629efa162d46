/*
 * Persists images in a SQLite table: width, height and save time are stored as decimal text, and
 * pixels as a blob of four bytes per int color, most significant byte first. addImage takes its
 * data from Globals.g_image and inserts a new row, unless a row with that image's id already
 * exists, in which case it overwrites that row's pixels and size. Each method opens the database
 * and closes it before returning. An upgrade drops the table and recreates it empty.
 */
package com.bridaren.pixelartspriteeditor.Databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bridaren.pixelartspriteeditor.Adapters.Models.ImageModel;
import com.bridaren.pixelartspriteeditor.Globals;

import java.util.ArrayList;
import java.util.Date;

public class ImagesDBHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "images.db";
    public static final int DATABASE_VERSION = 17;
    private static final String SQL_CREATE_ENTRIES = "CREATE TABLE images (ID INTEGER PRIMARY KEY,NAME TEXT,WIDTH TEXT,HEIGHT TEXT,PIXELS BLOB,DATE TEXT)";
    private static final String SQL_DELETE_ENTRIES = "DROP TABLE IF EXISTS images";

    public ImagesDBHelper(Context context){
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_ENTRIES);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(SQL_DELETE_ENTRIES);
        onCreate(db);
    }

    /**
     * The name is written only on insert, and the update path leaves NAME and DATE as they were.
     * res holds the new row ID (or -1 if the insert fails) on insert, but the number of changed
     * rows on update, so callers get a different kind of value from each branch.
     */
    public long addImage(String name){
        long res = -1;
        // The insert sets no ID column, so SQLite assigns the row ID rather than using g_image.id.
        if(!imageExists(Globals.g_image.id)){
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("NAME", name);
            values.put("WIDTH", Integer.toString(Globals.g_image.width));
            values.put("HEIGHT", Integer.toString(Globals.g_image.height));
            // DATE holds epoch milliseconds as text, which getImages parses back with
            // Long.parseLong.
            values.put("DATE", Long.toString((new Date()).getTime()));
            // One byte per channel: a 16x16 image needs 1024 bytes, and data must hold at least
            // width*height ints.
            byte[] bytes = new byte[Globals.g_image.width*Globals.g_image.height*4];
            int i = 0;
            int p = 0;
            while(i < Globals.g_image.width*Globals.g_image.height*4){
                int pixel = Globals.g_image.data[p];
                // Masks and shifts split the int high byte first, so 0xFF336699 gives FF, 33, 66,
                // 99; the sign extension from >> 24 drops out in the byte cast.
                bytes[i++] = (byte)((pixel & 0xFF000000) >> 24);
                bytes[i++] = (byte)((pixel & 0x00FF0000) >> 16);
                bytes[i++] = (byte)((pixel & 0x0000FF00) >> 8);
                bytes[i++] = (byte)(pixel & 0x000000FF);
                p++;
            }
            values.put("PIXELS", bytes);
            res = db.insert("images", null, values);
            db.close();
        }else{
            // Uses the same byte layout as the insert path, so getImageBytes reads both alike.
            byte[] bytes = new byte[Globals.g_image.width*Globals.g_image.height*4];
            int i = 0;
            int p = 0;
            while(i < Globals.g_image.width*Globals.g_image.height*4){
                int pixel = Globals.g_image.data[p];
                bytes[i++] = (byte)((pixel & 0xFF000000) >> 24);
                bytes[i++] = (byte)((pixel & 0x00FF0000) >> 16);
                bytes[i++] = (byte)((pixel & 0x0000FF00) >> 8);
                bytes[i++] = (byte)(pixel & 0x000000FF);
                p++;
            }
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("PIXELS", bytes);
            values.put("WIDTH", Integer.toString(Globals.g_image.width));
            values.put("HEIGHT", Integer.toString(Globals.g_image.height));
            // update returns how many rows it changed, normally 1 because ID is the primary key.
            res = db.update("images", values, "ID='" + Globals.g_image.id + "'", null);
            db.close();
        }
        return res;
    }

    public boolean imageExists(int id){
        boolean exists = false;
        SQLiteDatabase db = getReadableDatabase();
        String selectQuery = "SELECT * FROM images WHERE ID = '" + id + "'";
        Cursor c = db.rawQuery(selectQuery, null);
        if(c != null){
            if(c.moveToFirst()){
                exists = true;
            }
            c.close();
        }
        db.close();
        return exists;
    }

    /**
     * Refreshes DATE to the current epoch milliseconds, in the same text form addImage writes.
     */
    public void updateImageDate(int id){
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("UPDATE images SET DATE ='" + Long.toString((new Date()).getTime()) + "' WHERE ID ='" + id + "';");
        db.close();
    }

    public void updateImageName(int id, String name){
        SQLiteDatabase db = getWritableDatabase();
        // The name goes in as a bound argument, so quotes in it cannot break the statement.
        db.execSQL("UPDATE images SET NAME = ? WHERE ID ='" + id + "';", new Object[]{name});
        db.close();
    }

    public void deleteImage(int id){
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("DELETE FROM images WHERE ID = '" + id + "';");
        db.close();
    }

    /**
     * Returns null when no row has this ID; the loop keeps the last blob it reads, and the primary
     * key allows at most one match.
     */
    public byte[] getImageBytes(int id){
        byte[] bytes = null;
        SQLiteDatabase db = getReadableDatabase();
        String selectQuery = "SELECT * FROM images WHERE ID = '" + id + "'";
        Cursor c = db.rawQuery(selectQuery, null);
        if(c != null){
            if (c.moveToFirst()){
                do {
                    bytes = c.getBlob(c.getColumnIndex("PIXELS"));
                } while (c.moveToNext());
            }
            c.close();
        }
        db.close();
        return bytes;
    }

    public ArrayList<ImageModel> getImages(){
        ArrayList<ImageModel> images = new ArrayList<ImageModel>();
        SQLiteDatabase db = this.getReadableDatabase();
        // Highest ID comes first, which getNextID relies on; each model carries the full pixel
        // blob, so this call loads the pixels of every image.
        String selectQuery = "SELECT * FROM images ORDER BY ID DESC";
        Cursor c = db.rawQuery(selectQuery, null);
        if(c != null){
            if(c.moveToFirst()){
                do{
                    int id = Integer.parseInt(c.getString(c.getColumnIndex("ID")));
                    String name = c.getString(c.getColumnIndex("NAME"));
                    // Width and height come back as text and are parsed to int, matching how
                    // addImage stored them.
                    int width = Integer.parseInt(c.getString(c.getColumnIndex("WIDTH")));
                    int height = Integer.parseInt(c.getString(c.getColumnIndex("HEIGHT")));
                    byte[] pixels = c.getBlob(c.getColumnIndex("PIXELS"));
                    long date = Long.parseLong(c.getString(c.getColumnIndex("DATE")));
                    images.add(new ImageModel(id, width, height, date, name, pixels));
                }while(c.moveToNext());
            }
            c.close();
        }
        db.close();
        return images;
    }

    /**
     * Returns the highest ID plus one, because getImages sorts by descending ID (IDs 3 and 7 give
     * 8). Returns 1 when the table is empty, the row ID SQLite gives the first insert. Reads every
     * row, including pixel blobs, to get this value.
     */
    public int getNextID(){
        int id = 1;
        ArrayList<ImageModel> images = getImages();
        if(images.size() > 0){
            id = images.get(0).id + 1;
        }
        return id;
    }
}
