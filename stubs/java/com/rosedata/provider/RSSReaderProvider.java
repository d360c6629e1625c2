/*
 * Stand-in for the content provider of the phone's separate RSS engine (authority
 * com.rosedata.provider.AndroidRSSReader.database). It is not part of the news reader: on the
 * phone it ships with the engine. Here it keeps the engine's tables in SQLite and serves them to
 * the app and to the engine stand-in (com.htc.wrapper.NewsEngine), which reaches it through a
 * ContentResolver.
 *
 * Tables and the columns the app reads and writes:
 *   channel    _id, channel_name, channel_url, channel_icon, category_id, lastmodify, preinstall,
 *              refreshing (0 idle, 1 requested, 2 being fetched)
 *   headline   _id, channel_id, headline_name, headline_description, headline_url, author,
 *              updatetime, img_path, predownload, lockstate, readstate
 *   preinstall _id, name, url, category, img_path, channel_id (-1 not subscribed)
 *   tagmap     _id, name, headline_id, kind (0 tag, 1 keyword); the engine's own
 */
package com.rosedata.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

public class RSSReaderProvider extends ContentProvider {
    public static final String AUTHORITY = "com.rosedata.provider.AndroidRSSReader.database";
    public static final Uri CHANNEL_URI = Uri.parse("content://" + AUTHORITY + "/channel");
    public static final Uri HEADLINE_URI = Uri.parse("content://" + AUTHORITY + "/headline");
    public static final Uri PREINSTALL_URI = Uri.parse("content://" + AUTHORITY + "/preinstall");
    public static final Uri TAGMAP_URI = Uri.parse("content://" + AUTHORITY + "/tagmap");

    /**
     * Shared with the engine: "new_first" (boolean, default true) orders headline queries that
     * give no sort order, newest first or oldest first.
     */
    public static final String PREFS = "rose_engine";
    public static final String PREF_NEW_FIRST = "new_first";

    private static final String DB_NAME = "AndroidRSSReader.db";
    private static final int DB_VERSION = 1;
    private static final String[] TABLES = { "channel", "headline", "preinstall", "tagmap" };

    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        // Codes 0..3 are whole tables, 10..13 one row of them, in TABLES order.
        for (int i = 0; i < TABLES.length; i++) {
            URI_MATCHER.addURI(AUTHORITY, TABLES[i], i);
            URI_MATCHER.addURI(AUTHORITY, TABLES[i] + "/#", 10 + i);
        }
    }

    private DatabaseHelper mHelper;

    static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE channel (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " channel_name TEXT, channel_url TEXT, channel_icon TEXT DEFAULT '',"
                    + " category_id INTEGER DEFAULT -1, lastmodify INTEGER DEFAULT 0,"
                    + " preinstall INTEGER DEFAULT 0, refreshing INTEGER DEFAULT 0)");
            db.execSQL("CREATE TABLE headline (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " channel_id INTEGER, headline_name TEXT, headline_description TEXT,"
                    + " headline_url TEXT, author TEXT DEFAULT '', updatetime INTEGER DEFAULT 0,"
                    + " img_path TEXT DEFAULT '', predownload INTEGER DEFAULT 0,"
                    + " lockstate INTEGER DEFAULT 0, readstate INTEGER DEFAULT 0)");
            db.execSQL("CREATE TABLE preinstall (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " name TEXT, url TEXT, category TEXT, img_path TEXT DEFAULT '',"
                    + " channel_id INTEGER DEFAULT -1)");
            db.execSQL("CREATE TABLE tagmap (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " name TEXT, headline_id INTEGER, kind INTEGER DEFAULT 0)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    @Override
    public boolean onCreate() {
        mHelper = new DatabaseHelper(getContext());
        return true;
    }

    /**
     * The table a URI names, with the row id of a ".../table/#" URI added to the selection as a
     * parameter. Returns {table, selection} and fills args[0] with the combined arguments.
     */
    private String[] resolve(Uri uri, String selection, String[] selectionArgs, String[][] args) {
        int match = URI_MATCHER.match(uri);
        if (match < 0)
            throw new IllegalArgumentException("Unknown URI " + uri);
        args[0] = selectionArgs;
        if (match < 10)
            return new String[] { TABLES[match], selection };
        String where = "_id=?";
        if (selection != null && selection.length() > 0)
            where = where + " AND (" + selection + ")";
        int n = selectionArgs == null ? 0 : selectionArgs.length;
        String[] all = new String[n + 1];
        all[0] = uri.getLastPathSegment();
        for (int i = 0; i < n; i++)
            all[i + 1] = selectionArgs[i];
        args[0] = all;
        return new String[] { TABLES[match - 10], where };
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        String[][] args = new String[1][];
        String[] target = resolve(uri, selection, selectionArgs, args);
        if (sortOrder == null) {
            if (target[0].equals("headline")) {
                boolean newFirst = getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                        .getBoolean(PREF_NEW_FIRST, true);
                sortOrder = newFirst ? "updatetime DESC, _id ASC" : "updatetime ASC, _id ASC";
            } else {
                sortOrder = "_id ASC";
            }
        }
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(target[0]);
        Cursor c = qb.query(mHelper.getReadableDatabase(), projection, target[1], args[0], null,
                null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = URI_MATCHER.match(uri);
        if (match < 0 || match >= 10)
            throw new IllegalArgumentException("Unknown URI " + uri);
        long id = mHelper.getWritableDatabase().insert(TABLES[match], null, values);
        if (id < 0)
            return null;
        Uri row = ContentUris.withAppendedId(uri, id);
        getContext().getContentResolver().notifyChange(uri, null);
        return row;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String[][] args = new String[1][];
        String[] target = resolve(uri, selection, selectionArgs, args);
        int count = mHelper.getWritableDatabase().update(target[0], values, target[1], args[0]);
        if (count > 0)
            getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String[][] args = new String[1][];
        String[] target = resolve(uri, selection, selectionArgs, args);
        int count = mHelper.getWritableDatabase().delete(target[0], target[1], args[0]);
        if (count > 0)
            getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        int match = URI_MATCHER.match(uri);
        if (match < 0)
            return null;
        String table = TABLES[match % 10];
        return (match < 10 ? "vnd.android.cursor.dir/" : "vnd.android.cursor.item/")
                + "vnd.rosedata." + table;
    }
}
