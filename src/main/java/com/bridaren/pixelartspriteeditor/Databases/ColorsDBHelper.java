/*
 * Saves palette colors in a SQLite table, writing each int color as a lowercase hex string and
 * parsing it back to an int on read. Each method opens the database, runs one statement and closes
 * it before returning. An upgrade drops the table and recreates it empty, so saved colors do not
 * survive it.
 */
package com.bridaren.pixelartspriteeditor.Databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class ColorsDBHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "colors.db";
    public static final int DATABASE_VERSION = 17;
    private static final String SQL_CREATE_ENTRIES = "CREATE TABLE colors (ID INTEGER PRIMARY KEY,COLOR TEXT)";
    private static final String SQL_DELETE_ENTRIES = "DROP TABLE IF EXISTS colors";

    public ColorsDBHelper(Context context){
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

    public long addColor(int argb){
        // toHexString writes the unsigned bits without leading zeros: 0xFF00FF00 becomes
        // "ff00ff00" and 0x000000FF becomes "ff".
        String color = Integer.toHexString(argb);
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("COLOR", color);
        long id = db.insert("colors", null, values);
        db.close();
        return id;
    }

    public ArrayList<ColorModel> getColors(){
        ArrayList<ColorModel> colors = new ArrayList<ColorModel>();
        SQLiteDatabase db = this.getReadableDatabase();
        // Highest IDs come first in the returned list.
        String selectQuery = "SELECT * FROM colors ORDER BY ID DESC";
        Cursor c = db.rawQuery(selectQuery, null);
        if(c != null){
            if(c.moveToFirst()){
                do{
                    String id = c.getString(c.getColumnIndex("ID"));
                    String color = c.getString(c.getColumnIndex("COLOR"));
                    // Parsing through long lets hex with the top bit set, like "ff00ff00", come
                    // back even though it exceeds int range; the int cast then restores the
                    // original negative value.
                    colors.add(new ColorModel((int)Long.parseLong(id), (int)Long.parseLong(color, 16)));
                }while(c.moveToNext());
            }
            c.close();
        }
        db.close();
        return colors;
    }

    public void deleteColor(int id){
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM colors WHERE ID = '" + id + "';");
        db.close();
    }
}
