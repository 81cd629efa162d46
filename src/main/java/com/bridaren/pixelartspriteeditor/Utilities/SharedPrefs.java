/*
 * Gives typed read and write access by key to one private Android SharedPreferences file. Each
 * call fetches the preferences again from the stored Context. A getter returns a fixed default
 * when its key is absent, and each write commits a single key at once.
 */
package com.bridaren.pixelartspriteeditor.Utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class SharedPrefs {

	/**
	 * Every getter and writer opens the file under this name, so all keys share one private
	 * preference store.
	 */
	private static final String PREFERENCES_KEY = "MJH_PREFERENCES_KEY_PIXELART";
	
	/**
	 * Kept only for the lookups, which run again on every call; no SharedPreferences instance is
	 * cached between calls.
	 */
	Context mContext;
	
	public SharedPrefs(Context context) {
		mContext = context;
	}
	
	public String getString(String key) {
		SharedPreferences sp = mContext.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
		return sp.getString(key, "");
	}
	
	public int getInt(String key) {
		SharedPreferences sp = mContext.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
		// An absent key yields -12345678. StateManager uses this getter to size its load buffer.
		return sp.getInt(key, -12345678);
	}
	
	public long getLong(String key){
		SharedPreferences sp = mContext.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
		return sp.getLong(key, -665);
	}
	
	public float getFloat(String key) {
		SharedPreferences sp = mContext.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
		// A missing float reads as 1.0f, not 0.
		return sp.getFloat(key, 1.0f);
	}
	
	public boolean getBoolean(String key) {
		SharedPreferences sp = mContext.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
		// A missing boolean reads as true, not false.
		return sp.getBoolean(key, true);
	}
	
	public void writeString(String key, String value) {
		Editor ed = mContext.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE).edit();
		ed.putString(key, value);
		// commit() stores the value synchronously and blocks until done; its boolean success
		// result is not checked here.
		ed.commit();
	}
	
	public void writeInt(String key, int value) {
		Editor ed = mContext.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE).edit();
		ed.putInt(key, value);
		ed.commit();
	}
	
	public void writeFloat(String key, float value) {
		Editor ed = mContext.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE).edit();
		ed.putFloat(key, value);
		ed.commit();
	}
	
	public void writeBoolean(String key, boolean value) {
		Editor ed = mContext.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE).edit();
		ed.putBoolean(key, value);
		ed.commit();
	}
	
	public void writeLong(String key, long value){
		Editor ed = mContext.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE).edit();
		ed.putLong(key, value);
		ed.commit();
	}
}
