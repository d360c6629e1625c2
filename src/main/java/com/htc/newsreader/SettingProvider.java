/*
 * Exposes a small SQLite database of named settings and keywords through a content provider, so
 * the rest of the app reads and writes it only by URI. Each URI is matched to one of four codes: a
 * whole table ("settings", "keywords") or a single row addressed by a numeric id. query, insert,
 * update and delete all switch on that code and use one shared open helper created in onCreate.
 * Successful writes call notifyChange so that cursors watching those URIs can reload.
 */
package com.htc.newsreader;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

public class SettingProvider extends ContentProvider{
	public static final String AUTHORITY = "com.htc.newsreader";
	public static final Uri NEWSREADER_URI = Uri.parse("content://" + AUTHORITY + "/settings");
	public static final Uri NEWSKEYWORD_URI = Uri.parse("content://" + AUTHORITY + "/keywords");

	/**
	 * Maps each URI to one of the codes below; any other URI matches as UriMatcher.NO_MATCH and
	 * falls through every switch.
	 */
	private static final UriMatcher URL_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	/**
	 * Set once in onCreate; every query, insert, update and delete opens the database through it.
	 */
	private SQLiteOpenHelper mOpenHelper = null;

	private static final String DATABASE_NAME = "newsreader.db";
	/**
	 * Raising this value makes onUpgrade drop and rebuild both tables on the next open.
	 */
	private static final int DATABASE_VERSION = 2;
	private static final int SETTING_TABLE = 1;
	private static final int SETTING_ID = 2;
	private static final int KEYWORD_TABLE = 3;
	private static final int KEYWORD_ID = 4;
	
	static {
		// "#" matches only numeric segments.
		URL_MATCHER.addURI(AUTHORITY, "settings", SETTING_TABLE);
		URL_MATCHER.addURI(AUTHORITY, "settings/#", SETTING_ID);
		URL_MATCHER.addURI(AUTHORITY, "keywords", KEYWORD_TABLE);
		URL_MATCHER.addURI(AUTHORITY, "keywords/#", KEYWORD_ID);
	}
	
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Stays 0 for an unmatched URI, so nothing is deleted and no change is broadcast.
		int count = 0;
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		switch (URL_MATCHER.match(uri)) {
		case SETTING_TABLE:
			count = db.delete(DatabaseHelper.SETTING, selection, selectionArgs);
			break;
		// The id is added as the last argument, so it fills the final "?", e.g. selection
		// "_name=?" with ["interval"] on settings/3 becomes "(_name=?) AND (_id=?)" with
		// ["interval", "3"].
		case SETTING_ID:
			// A "settings/#" URI deletes only that row, within the selection if one is given.
			count = db.delete(DatabaseHelper.SETTING, DatabaseUtils.concatenateWhere(selection, "_id=?"),
					DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { uri.getLastPathSegment() }));
			break;
		case KEYWORD_TABLE:
			count = db.delete(DatabaseHelper.KEYWORD, selection, selectionArgs);
			break;
		case KEYWORD_ID:
			count = db.delete(DatabaseHelper.KEYWORD, DatabaseUtils.concatenateWhere(selection, "_id=?"),
					DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { uri.getLastPathSegment() }));
		}
		// Observers are told only when at least one row was actually removed.
		if (count > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return count;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri resultUri = null;
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		// Values without a "_name" key are not inserted and the call returns null; unknown URIs
		// throw only when that key is present.
		if (values != null && values.containsKey("_name")) {
			switch (URL_MATCHER.match(uri)) {
			case SETTING_TABLE:
				long rowSet = db.insert(DatabaseHelper.SETTING, "_name", values);
				if (rowSet > 0) {
					resultUri = ContentUris.withAppendedId(NEWSREADER_URI, rowSet);
					getContext().getContentResolver().notifyChange(resultUri, null);
				} else {
					throw new SQLException("Failed to insert row into " + uri);
				}
				break;
			case KEYWORD_TABLE:
				long rowKeyword = db.insert(DatabaseHelper.KEYWORD, "_name", values);
				if (rowKeyword > 0) {
					resultUri = ContentUris.withAppendedId(NEWSKEYWORD_URI, rowKeyword);
					getContext().getContentResolver().notifyChange(resultUri, null);
				} else {
					throw new SQLException("Failed to insert row into " + uri);
				}
				break;
			default:
				throw new IllegalArgumentException("Unknow URI " + uri);
			}
		}
		return resultUri;
	}

	@Override
	public boolean onCreate() {
		// Constructing the helper does not open the file; tables are created on the first
		// getReadableDatabase or getWritableDatabase call.
		try{
			this.mOpenHelper = new DatabaseHelper(this.getContext());
		} catch (RuntimeException e) {
			return false;
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		switch (URL_MATCHER.match(uri)) {
			case SETTING_TABLE:
				builder.setTables(DatabaseHelper.SETTING);
				break;
			case SETTING_ID:
				builder.setTables(DatabaseHelper.SETTING);
				// The "#" pattern admits only digits in this segment, so the appended clause
				// compares _id with a number.
				builder.appendWhere("_id=" + uri.getPathSegments().get(1));
				break;
			case KEYWORD_TABLE:
				builder.setTables(DatabaseHelper.KEYWORD);
				break;
			case KEYWORD_ID:
				builder.setTables(DatabaseHelper.KEYWORD);
				builder.appendWhere("_id=" + uri.getPathSegments().get(1));
				break;
		}
		SQLiteDatabase db = this.mOpenHelper.getReadableDatabase();
		Cursor ret = builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
		// Ties the cursor to the requested URI so later notifyChange calls on it reach the caller.
		ret.setNotificationUri(this.getContext().getContentResolver(), uri);
		return ret;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		SQLiteDatabase db = this.mOpenHelper.getWritableDatabase();
		int count = 0;
		// Only whole-table URIs can be updated; a row URI such as settings/3 throws.
		switch(URL_MATCHER.match(uri)) {
		case SETTING_TABLE:
			count = db.update(DatabaseHelper.SETTING, values, selection, selectionArgs);
			break;
		case KEYWORD_TABLE:
			count = db.update(DatabaseHelper.KEYWORD, values, selection, selectionArgs);
			break;
		default:
		    throw new IllegalArgumentException("Unknown URI " + uri);
		}
		
		// Sent even when count is 0.
		this.getContext().getContentResolver().notifyChange(uri, null);
		return count;
		
	}

	/**
	 * Owns the schema: both tables share _id and _name, and differ in a text _value or an integer
	 * _number.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		private static final String SETTING = "settings";
		private static final String KEYWORD = "keywords";

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}
		
		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + SETTING + " ("
	                + "_id INTEGER PRIMARY KEY,"
	                + "_name TEXT,"
	                + "_value TEXT" + ");");
			
			db.execSQL("CREATE TABLE " + KEYWORD + " ("
	                + "_id INTEGER PRIMARY KEY,"
	                + "_name TEXT,"
	                + "_number INTEGER" + ");");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Any version change discards all stored settings and keywords, then recreates the
			// empty tables.
			db.execSQL("DROP TABLE IF EXISTS " + SETTING);
			db.execSQL("DROP TABLE IF EXISTS " + KEYWORD);
			onCreate(db);
		}
	}
}
