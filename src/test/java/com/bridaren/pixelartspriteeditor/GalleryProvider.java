/*
 * Serves files as content for the import tests: a URI's path is read as a file path. query returns
 * it as the DATA column of a one-row cursor, and openFile opens that file read-only. getType
 * answers image/png for every URI, and the write methods change nothing.
 */
package com.bridaren.pixelartspriteeditor;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;

/** The gallery app as the picker serves it: content://gallery/<file path>; content://gallery/missing has no cursor. */
public class GalleryProvider extends ContentProvider {
	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		// A null cursor for the path /missing lets a test reach the case where the query yields
		// nothing.
		if (uri.getPath().equals("/missing"))
			return null;
		MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
		cursor.addRow(new Object[]{uri.getPath()});
		return cursor;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		// The URI path is used as a filesystem path as it stands, so it must be absolute.
		return ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public String getType(Uri uri) {
		return "image/png";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Writes are not supported: insert gives null, and delete and update report 0 rows.
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
