/*
 * Responds to a customization broadcast by reading a settings row from a content provider and
 * handing its contents to NewsService. When the intent carries a true "CID" extra, the first row's
 * "value" blob is unmarshalled through a Parcel into a Bundle. That Bundle becomes the extras of a
 * startService intent. If the query finds no rows or reading fails, no service is started.
 */
package com.htc.newsreader;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;

public class NewsCustomizeReceiver extends BroadcastReceiver {
	private static final String TAG = "NewsCustomizeReceiver";
	private final static boolean LOG = false;
    private static final String ACTION_CUSTOMIZATION_FORCE = "android.htc.intent.action.CUSTOMIZATION_FORCE_CHANGE";
	public final String ACCOUNT_NAME = "News";
	public final String ACCOUNT_TYPE = "com.htc.newsreader";	

	@Override
	public void onReceive(Context context, Intent intent) {
		
        // Broadcasts with any other action are ignored.
        if (intent.getAction().equals(ACTION_CUSTOMIZATION_FORCE)) {
            Uri uri = Uri.parse("content://customization_settings/SettingTable/application_Newsstand");
            
            Bundle bundle = null;
            Cursor cursor = null;
            ContentResolver resolver = context.getContentResolver();
            // If the CID extra is absent it defaults to false, and the broadcast is ignored.
            boolean CID = intent.getBooleanExtra("CID", false);
            if (CID) {
            	try {
					cursor = resolver.query(uri, null, null, null, null);
					if (cursor != null && cursor.getCount() > 0) {
						// Only the first row is read.
						cursor.moveToFirst();
						int index = cursor.getColumnIndexOrThrow("value");
						byte[] blob = cursor.getBlob(index);
						// The blob holds a marshalled Bundle. It is copied into a pooled Parcel,
						// the read position is rewound to the start before readFromParcel, and the
						// Parcel is then returned to the pool.
						Parcel parcel = Parcel.obtain();												
						parcel.unmarshall(blob, 0, blob.length);
						parcel.setDataPosition(0);
						bundle = new Bundle();
						bundle.readFromParcel(parcel);
						parcel.recycle();
					}
            	} catch (Exception e){
            		// reading the customization settings failed; nothing is applied
            	} finally {
            		// The cursor is closed on every path, including after an exception.
            		if ( cursor != null )
            			cursor.close();
            	} 
            	
    	        // bundle stays null unless the row was read and parsed without error.
    	        if (bundle != null) {
    	            Intent startNewscustomizeIntent = new Intent();
    	            startNewscustomizeIntent.setClass(context, NewsService.class);
    	            startNewscustomizeIntent.putExtras(bundle);
    	            context.startService(startNewscustomizeIntent);
    	        }            	
            }
        }
	}	
}
