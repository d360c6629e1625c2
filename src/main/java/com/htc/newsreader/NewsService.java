/*
 * Runs background work for the news reader when started with an Intent, then stops itself. With
 * the clear_image extra set, ClearImageThread deletes cached headline images and channel icons
 * that no headline or channel row names any more. Otherwise CustomizeThread reads a feeds bundle
 * from the Intent and adds its channels to the preinstall table. Entries marked default are also
 * added to the channel table. Both threads work only through the RSS reader content provider.
 */
package com.htc.newsreader;

import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class NewsService extends Service {

	private static final boolean LOG = false;
	private static final String TAG = "NewsService";
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The extra defaults to false, so an Intent without it takes the customization path.
		boolean bClearImage = intent.getBooleanExtra("clear_image", false);
		if (bClearImage) {
			ClearImageThread t = new ClearImageThread(this);
			t.start();
		} else {
			CustomizeThread t = new CustomizeThread(this, intent);
			t.start();
		}		
		// Not sticky: if the process is killed, the system does not restart the service to redo
		// the work.
		return START_NOT_STICKY;
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	/**
	 * Adds the customized feeds to the preinstall and default channel tables.
	 */
	class CustomizeThread extends Thread {
		
		Context mContext = null;
		Intent mIntent = null;
		/**
		 * Snapshots filled at the start of run; rows inserted by the loop below are not added to
		 * them.
		 */
		ArrayList<String> tmpPreinstallChannelURLs = null;
		HashMap<String, Integer> tmpPreinstallIDs = null;
		ArrayList<String> tmpDefaultChannelURLs = null;
		
		CustomizeThread(Context context, Intent intent) {
			mContext = context;
			mIntent = intent;
		}
		
		/**
		 * Linear scan with String.equals; a null strURL throws NullPointerException.
		 */
		private boolean isChannelExisting(String strURL, ArrayList<String> tmpChannelURLs) { 
			for (String e : tmpChannelURLs) {
				if (strURL.equals(e))
					return true;
			}
			return false;
		}

		@Override
		public void run() {
			ContentResolver contentResolver = mContext.getContentResolver();
			
			Bundle customizationBundle = mIntent.getExtras();
			// Without extras or a feeds bundle nothing is written and the service just stops.
			Bundle feeds = customizationBundle != null ? customizationBundle.getBundle("feeds") : null;
			
			Uri preinstallUri = Uri.parse("content://com.rosedata.provider.AndroidRSSReader.database/preinstall");
			Uri channelUri = Uri.parse("content://com.rosedata.provider.AndroidRSSReader.database/channel");
			
			//query if channel exist in preinstall and default channel
			//if not, add
			if (feeds!=null) {			
				int size = feeds.size();

				tmpPreinstallChannelURLs = new ArrayList<String>();
				tmpDefaultChannelURLs = new ArrayList<String>();
				tmpPreinstallIDs = new HashMap<String, Integer>();
				
				Cursor myCursor = contentResolver.query(preinstallUri, new String[]{"_id", "url"}, null, null, null);
				
				if (myCursor!=null) {
					int URLColumn = myCursor.getColumnIndex("url");
					int IdColumn = myCursor.getColumnIndex("_id");
					
					while (myCursor.moveToNext()) {
						tmpPreinstallChannelURLs.add(myCursor.getString(URLColumn));
						// Maps each preinstall url to its _id; if a url appears twice, the later
						// row's id wins.
						tmpPreinstallIDs.put(myCursor.getString(URLColumn), myCursor.getInt(IdColumn));
					}
					myCursor.close();
				}
				
				myCursor = contentResolver.query(channelUri, new String[]{"channel_url"}, null, null, null);
				// Counts every row in the channel table; this count caps default insertions so the
				// loop adds nothing once it reaches 30.
				int defaultChannelCount = 0;
				
				if (myCursor!=null) {
					int URLColumn = myCursor.getColumnIndex("channel_url");
					defaultChannelCount = myCursor.getCount();
					
					while (myCursor.moveToNext()) {
						tmpDefaultChannelURLs.add(myCursor.getString(URLColumn));
					}
					myCursor.close();
				}
		
				for (int i = 0; i < size; i++) {
					//only process each bundle including "plenty_set1~n"
					String DefaultSetKeyStr = "plenty_set" + String.valueOf(i+1);
					Bundle set = feeds.getBundle(DefaultSetKeyStr);
					
					if (set!=null) {
						String category = set.getString("category");
						String channel = set.getString("channel");
						String url = set.getString("url");
						String icon = set.getString("icon_path");
						String flag = set.getString("default");
						// Only the exact string "default" marks an entry as default.
						boolean isDefault = flag!=null && flag.equals("default");

						Uri insertUri = null;
						boolean isPreinstallUrl = isChannelExisting(url, tmpPreinstallChannelURLs);
	
						if (!isPreinstallUrl) {
							ContentValues values = new ContentValues();
							values.put("name", channel);
							values.put("url", url);
							values.put("category", category);
							values.put("img_path", icon);
							// channel_id is 0 for entries marked default and -1 otherwise.
							values.put("channel_id", isDefault ? 0 : -1);
							insertUri = contentResolver.insert(preinstallUri, values);
						}
												
						// URLs already in the channel table are skipped and do not count toward
						// the limit of 30.
						if (isDefault && defaultChannelCount < Const.MAX_FEEDS) {
							boolean isChannelExisting = isChannelExisting(url, tmpDefaultChannelURLs);
							if (!isChannelExisting) {
								ContentValues values = new ContentValues();
								int preinstallID = 0;
								// The preinstall link comes from the existing row's _id, or from
								// the URI returned by insert when it matches the channel/#
								// pattern; otherwise it stays 0.
								if (isPreinstallUrl) {
									preinstallID = tmpPreinstallIDs.get(url);
								} else if (URL_MATCHER.match(insertUri) == PREINSTALL_ID) {
									try {
										// Second path segment of the returned URI, e.g. 42 for one
										// ending in channel/42; a non-numeric segment leaves 0.
										preinstallID = Integer.valueOf(insertUri.getPathSegments().get(1));
									} catch (NumberFormatException e) {}
								}
								values.put("preinstall", preinstallID);
								values.put("channel_name", channel);
								values.put("channel_icon", icon);
								values.put("channel_url", url);
								values.put("category_id", -1);
								// Timestamp in milliseconds since the epoch.
								values.put("lastmodify", System.currentTimeMillis());
								contentResolver.insert(channelUri, values);
								defaultChannelCount++;
							}
						}				
					}
				}
			}
			
			// Stops the service whether or not any feed was processed.
			NewsService.this.stopSelf();
		}
	}
		
	/**
	 * Deletes cached image and icon files no longer referenced by the database.
	 */
	class ClearImageThread extends Thread {
		
		Context mContext = null;
		/**
		 * Candidate file names, not paths; names referenced in the database are removed, and
		 * whatever remains is deleted.
		 */
		ArrayList<String> mFileNameList = null;
		
		ClearImageThread(Context context) {
			mContext = context;
			mFileNameList = new ArrayList<String>();
		}
		
		@Override
		public void run() {
			Uri headlineUri = Uri.parse("content://com.rosedata.provider.AndroidRSSReader.database/headline");
			Uri channelUri = Uri.parse("content://com.rosedata.provider.AndroidRSSReader.database/channel");
			Cursor cur = null;
			
			try {
				// get all image files
				File imgFolder = new File(Const.ROOT);
				if (imgFolder.exists()) {
					String[] fileList = imgFolder.list();
					for (String filename : fileList) {
						// Only names with these suffixes become candidates, so other files in the
						// folders are never deleted.
						if (filename.endsWith("_imgT.jpg")) {
							mFileNameList.add(filename);
						}
					}
				}
				File iconFolder = new File(Const.CHANNEL_ICON_FOLDER);
				if (iconFolder.exists()) {
					String[] fileList = iconFolder.list();
					for (String filename : fileList) {
						if (filename.endsWith("_icon.png")) {
							mFileNameList.add(filename);
						}
					}
				}
				
				// The return still passes through finally, so the service stops even when there is
				// nothing to clean.
				if (mFileNameList.size()<=0) return;
				
				// keep files still referenced by headlines
				try {
					// Rows with an empty img_path are excluded; an exception here is swallowed and
					// the later steps still run.
					cur = mContext.getContentResolver().query(headlineUri, new String[]{"img_path"}, "img_path<>''", null, null);
					while (cur.moveToNext()) {
						String img_path = cur.getString(0);
						// Only the part after the last slash is compared, and only when that slash
						// is past the first character; a bare file name or one like /x.jpg removes
						// nothing.
						int pos = img_path.lastIndexOf("/");
						if (pos>0) {
							img_path = img_path.substring(pos+1);
							// remove takes out only the first equal name in the list.
							mFileNameList.remove(img_path);
						}
					}
				}catch( Exception e){
					
				}finally{
					if (cur!=null) {
						cur.close();
						cur=null;
					}
				}
				
				// keep files still referenced by channels
				try {
					cur = mContext.getContentResolver().query(channelUri, new String[]{"channel_icon"}, "channel_icon<>''", null, null);
					while (cur.moveToNext()) {
						String img_path = cur.getString(0);
						int pos = img_path.lastIndexOf("/");
						if (pos>0) {
							img_path = img_path.substring(pos+1);
							mFileNameList.remove(img_path);
						}
					}
				}catch( Exception e){
					
				}finally{
					if (cur!=null) {
						cur.close();
						cur=null;
					}
				}
				
				// delete unused files
				for (String filename : mFileNameList) {
					// The suffix picks the folder, matching how the names were collected.
					if (filename.endsWith("_icon.png")) {
						File fileToDelete = new File(Const.CHANNEL_ICON_FOLDER, filename);
						fileToDelete.delete();
					} else {
						File fileToDelete = new File(Const.ROOT, filename);
						fileToDelete.delete();
					}					
				}
								
			} catch (Exception e) {
			} finally {

				// Runs after success, the early return and any exception alike.
				NewsService.this.stopSelf();

			}
		}
	}
	
	/**
	 * -1 is what match returns for a URI that fits no registered pattern.
	 */
	private static final UriMatcher URL_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	private static final int PREINSTALL_ID = 1;

	static {
		// # matches one numeric path segment, so only URIs like …/channel/42 yield PREINSTALL_ID.
		URL_MATCHER
				.addURI(
						"com.rosedata.provider.AndroidRSSReader.database",
						"channel/#", PREINSTALL_ID);
	}
}
