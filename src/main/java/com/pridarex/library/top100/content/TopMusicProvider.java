/*
 * Content provider that sends every query, insert, update and delete to the table named by the
 * URI's first path segment. That name is first checked against the three known tables, and the
 * work runs on one SQLite database that the nested helper opens on first use. onCreate must run
 * before any other call, since it builds the helper. The helper creates all three tables the first
 * time the database is opened. Queries pass the projection, selection and sort order straight to
 * SQLite, with no grouping.
 */
package com.pridarex.library.top100.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The library's songs, artists and albums in one SQLite database. The table is the URI's first
 * path segment: content://com.pridarex.library.top100.provider/songs, /artists or /albums.
 */
public final class TopMusicProvider extends ContentProvider {
	public static final String AUTHORITY = "com.pridarex.library.top100.provider";

	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		helper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return helper.getReadableDatabase().query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = helper.getWritableDatabase().insert(table(uri), null, values);
		// SQLiteDatabase.insert returns -1 on failure, so a failed insert still returns a URI, one
		// ending in /-1.
		return Uri.withAppendedPath(uri, String.valueOf(id));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return helper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return helper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		return "vnd.android.cursor.dir/vnd.pridarex." + table(uri);
	}

	private static String table(Uri uri) {
		String table = uri.getPathSegments().get(0);
		if (!table.equals("songs") && !table.equals("artists") && !table.equals("albums")) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return table;
	}

	private static final class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, "top100.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE songs (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, artist TEXT, album TEXT, song_uri TEXT, lrc_uri TEXT, rank INTEGER, dir TEXT)");
			db.execSQL("CREATE TABLE artists (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, art_uri TEXT)");
			db.execSQL("CREATE TABLE albums (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, artist TEXT, art_uri TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
