/* Stand-in for the phone's customization settings provider (content://customization_settings):
 * one row, column "value", a parceled Bundle with "feeds" -> "plenty_set1..n" feed bundles. */
package com.htc.device;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;

public class CustomizationProvider extends ContentProvider {
    static final String AUTHORITY = "customization_settings";

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[] {"value"});
        if (Device.customizationFeeds.isEmpty() || !uri.getPath().endsWith("/application_Newsstand")) {
            return cursor;
        }
        Bundle feeds = new Bundle();
        for (int i = 0; i < Device.customizationFeeds.size(); i++) {
            feeds.putBundle("plenty_set" + (i + 1), Device.customizationFeeds.get(i));
        }
        Bundle value = new Bundle();
        value.putBundle("feeds", feeds);
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        cursor.addRow(new Object[] {parcel.marshall()});
        parcel.recycle();
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("read only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        throw new UnsupportedOperationException("read only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        throw new UnsupportedOperationException("read only");
    }
}
