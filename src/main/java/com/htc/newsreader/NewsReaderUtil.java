/*
 * Static helpers for the news reader. They decide from network state whether a refresh may run,
 * measure external, phone and internal storage in bytes, build relative "updated … ago" text,
 * order headlines by update time, and read and write settings. Storage methods return a byte count
 * or one of the negative codes NO_STORAGE_ERROR and CANNOT_STAT_ERROR. They store that result in
 * shared static fields, so they are synchronized on the class. Settings reads go through
 * NameValueCache, which queries the settings provider once per key and then answers from memory.
 * Writes update that cache at once and are pushed to the provider by a single background
 * UpdateSettingThread that drains all pending changes.
 */
package com.htc.newsreader;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.android.collect.Maps;
import com.htc.roseclient.Headline;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class NewsReaderUtil {
	private static final boolean LOG = false;
	private static final String TAG = "NewsReaderUtil";
	public static NewsReaderUtil mInstance = null;
	/**
	 * Both error codes are negative, so comparing a result against a positive byte threshold
	 * treats them as not enough space.
	 */
	private static final int CANNOT_STAT_ERROR = -2;
	private static final int NO_STORAGE_ERROR = -1;
	/**
	 * Last results of the storage methods; these statics are shared by every caller, which is why
	 * each method writing them is synchronized on the class.
	 */
	private static long mTotalStorage;
	private static long mUsedStorage;
	private static long mRemainingStorage;
	private static long mAvailableStorage;
	/**
	 * Settings table with _name and _value columns; NameValueCache reads rows by _name and
	 * UpdateSettingThread updates them by _name.
	 */
	private static final Uri SETTING_URI = Uri
			.parse("content://com.htc.newsreader/settings");
	/**
	 * Created on the first updateSetting or getSettingValue call and kept for the life of the
	 * process, so cached values outlive any single Context.
	 */
	private static volatile NameValueCache mNameValueCache = null;

	/**
	 * Evaluated once when the class loads, so a later change of the storage directory is not
	 * reflected here.
	 */
	public static String PATH_TO_EXPORT = Environment
			.getExternalStorageDirectory().getPath();

	public Context mContext = null;

	/**
	 * Replaces the public singleton with a fresh instance whose mContext is null.
	 */
	public static void Init() {
		mInstance = new NewsReaderUtil();
	}

	/**
	 * Returns false when no telephony service is available, so such devices are never treated as
	 * roaming.
	 */
	public static boolean isRoamingStatus(Context context) {
		boolean ret = false;
		final TelephonyManager tel = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (tel != null) {
			ret = tel.isNetworkRoaming();
		}
		return ret;
	}

	/**
	 * The secure setting holds 1 when data roaming is allowed; any other value, or a missing
	 * setting, yields false.
	 */
	public static boolean canDataRoaming(Context aContext) {
		boolean roamflag = false;
		try {
			roamflag = (Settings.Secure.getInt(aContext
					.getApplicationContext().getContentResolver(),
					Settings.Secure.DATA_ROAMING) == 1);
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
		return roamflag;
	}

	/**
	 * Whether a network connection is available that may be used for a
	 * refresh; mobile data while roaming counts only if data roaming is on.
	 */
	public static boolean isRefreshable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network gives null, and then nothing can be refreshed.
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null) {
			return false;
		} else if (info.isConnected()) {
			// Only a mobile connection is blocked, and only while roaming with data roaming off;
			// Wi-Fi while the phone roams still returns true.
			if ((info.getTypeName().equals("MOBILE"))
					&& (isRoamingStatus(context)) && !canDataRoaming(context)) {
				return false;
			}
			return true;
		}
		return false;
	}

	/**
	 * Always returns true: the value lands in the cache at once and reaches the settings provider
	 * later on a background thread, where a failed write is only logged.
	 */
	public static boolean updateSetting(Context context, String key,
			String value) {
		if (mNameValueCache == null) {
			mNameValueCache = new NameValueCache();
		}

		return mNameValueCache.putString(context.getContentResolver(), key,
				value);
	}

	/**
	 * Yields "0" for a key with no row or whose lookup failed; after the first successful lookup
	 * the value comes from memory.
	 */
	public static String getSettingValue(Context context, String key) {
		if (mNameValueCache == null) {
			mNameValueCache = new NameValueCache();
		}
		return mNameValueCache.getString(context.getContentResolver(), key);
	}

	public static synchronized boolean hasExternalStorage() {

		String state = Environment.getExternalStorageState();

		// Only MEDIA_MOUNTED counts, so a card mounted read-only or still being checked returns
		// false.
		if (state.equals(Environment.MEDIA_MOUNTED)) {

			return true;

		} else {

			return false;
		}
	}

	/**
	 * Sums File.length of the direct entries of path without descending into subfolders; returns
	 * NO_STORAGE_ERROR when external storage is not mounted.
	 */
	public static synchronized long usedExStorage(String path) {

		mUsedStorage = 0;

		try {

			if (Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState()) == false) {

				mUsedStorage = NO_STORAGE_ERROR;

			} else {
				File file = new File(path);
				// listFiles gives null when path is not a readable directory; the
				// NullPointerException from f.length then falls into the catch below and the
				// method returns 0.
				File[] f = file.listFiles();
				for (int i = 0; i < f.length; i++) {
					mUsedStorage += f[i].length();
				}

			}
		} catch (Exception e) {
			mRemainingStorage = CANNOT_STAT_ERROR;
		}

		return mUsedStorage;

	}

	public static synchronized long totalExStorage() {

		try {

			if (Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState()) == false) {

				mTotalStorage = NO_STORAGE_ERROR;

			} else {
				File path = Environment.getExternalStorageDirectory();
				StatFs stat = new StatFs(path.getPath());
				long blockSize = stat.getBlockSize();
				long totalBlocks = stat.getBlockCount();

				// Total size in bytes, e.g. 1,000,000 blocks of 4096 bytes give 4,096,000,000.
				mTotalStorage = totalBlocks * blockSize;
			}
		} catch (Exception e) {
			mTotalStorage = CANNOT_STAT_ERROR;
		}
		return mTotalStorage;
	}

	/**
	 * radio is a percentage: true when the files directly in Const.ROOT take less than radio
	 * percent of the card. With a total of 1000 bytes and radio 10, a = 10000, so used must be
	 * below 100 bytes.
	 */
	public static synchronized boolean isEnoughExternalStorage(long radio) {

		long a = NewsReaderUtil.totalExStorage()
				* radio;
		// Scaling both sides by a factor instead of dividing keeps the comparison in whole numbers
		// without losing precision.
		long b = NewsReaderUtil.usedExStorage(Const.ROOT) * 100L;

		// A negative b is an error code (no card): never enough.
		return (b >= 0 && a > b);

	}

	public static synchronized long availableStorage() {

		try {

			if (Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState()) == false) {
				mAvailableStorage = NO_STORAGE_ERROR;
			} else {

				File path = Environment.getExternalStorageDirectory();
				StatFs stat = new StatFs(path.getPath());
				long blockSize = stat.getBlockSize();
				// Available blocks are those usable by applications, which can be fewer than the
				// free blocks.
				long availableBlocks = stat.getAvailableBlocks();
				mAvailableStorage = availableBlocks * blockSize;
			}
		} catch (Exception e) {
			mAvailableStorage = CANNOT_STAT_ERROR;
		}

		return mAvailableStorage;
	}

	public static synchronized boolean isExternalStorageEnough() {

		// The threshold is 2 MiB (2,097,152 bytes); the negative error codes always fail it.
		if (availableStorage() > 2 * 1024 * 1024L) {
			return true;
		}

		return false;
	}

	/**
	 * Reduces the time since lastUpdate to a single unit, the largest one reached, followed by a
	 * localized singular or plural word. For 7,200,000 ms: s = 7200, m = 120, h = 2, d = 0, giving
	 * "2 " plus hours_ago. Less than one second, or a lastUpdate in the future, gives an empty
	 * string.
	 */
	public static String timeIntervalTransfer(Context c, long lastUpdate) {

		long currentTime = Calendar.getInstance().getTimeInMillis();

		long passTime = currentTime - lastUpdate;

		long d = 0;
		long h = 0;
		long m = 0;

		String result = "";

		long s = passTime / 1000;

		// Each unit is computed only once the smaller one reaches its limit, so m, h and d stay 0
		// below 60 s, 60 min and 24 h respectively.
		if (s >= 60) {
			m = s / 60;
		}
		if (m >= 60) {
			h = m / 60;
		}
		if (h >= 24) {
			d = h / 24;
		}

		if (d > 0) {
			if (d > 1) {
				result += String.valueOf(d) + " " + c.getString(R.string.days_ago);
			} else {
				result += String.valueOf(d) + " " + c.getString(R.string.day_ago);
			}
		} else if (h > 0) {
			if (h > 1) {
				result += String.valueOf(h) + " "+ c.getString(R.string.hours_ago);
			} else {
				result += String.valueOf(h) + " "+ c.getString(R.string.hour_ago);
			}
		} else if (m > 0) {
			if (m > 1) {
				result += String.valueOf(m) + " "+ c.getString(R.string.minutes_ago);
			} else {
				result += String.valueOf(m) + " "+ c.getString(R.string.minute_ago);
			}
		} else if( s > 0 ){
			if( s > 1 ){
				result += String.valueOf(s) + " "+ c.getString(R.string.seconds_ago);
			} else {
				result += String.valueOf(s) + " "+ c.getString(R.string.second_ago);
			}
		}
		
		return result;
	}

	/**
	 * A lastUpdate of 0 gives an empty string; otherwise the Updated label and the interval text
	 * are joined by a space.
	 */
	public static String ShowUpdTime(Context c, long lastUpdate) {

		String result = "";

		if (lastUpdate == 0) {
			return result;
		}

		result = c.getString(R.string.Updated);
		result += (" " + timeIntervalTransfer(c, lastUpdate));

		return result;
	}

	public static long getPassTime(long lastUpdate) {

		long currentTime = Calendar.getInstance().getTimeInMillis();
		return (currentTime - lastUpdate);
	}

	/**
	 * interval is in minutes and the result in milliseconds, never negative. With interval 30 and
	 * 10 minutes passed: 1,800,000 - 600,000 = 1,200,000 ms; once 30 minutes have passed it
	 * returns 0.
	 */
	public static long getWaitTime(long interval, long lastupdate) {

		long total = interval * 60 * 1000;
		long result = (total - getPassTime(lastupdate));

		if (result <= 0) {
			result = 0;
		}

		return result;
	}

	/**
	 * Orders by getUpdateTime in place: false leaves oldest first, true puts newest first. The
	 * same list object is cleared and refilled, so callers holding it see the result; a null list
	 * is ignored.
	 */
	public static void sort(boolean order, ArrayList<Headline> list) {

		if (list != null) {
			ArrayList<Headline> tmpList = new ArrayList<Headline>();

			tmpList.addAll(list);

				// For every i, swapping whenever element i is earlier than element j leaves the
				// copy in ascending update time once the outer loop ends; this always takes n
				// squared comparisons.
				for (int i = 0; i < tmpList.size(); i++) {
					for (int j = 0; j < tmpList.size(); j++) {
						if (tmpList.get(i).getUpdateTime() < tmpList.get(j)
								.getUpdateTime()) {

							swap(tmpList, i, j);
						}
					}
				}

			list.clear();

			// tmpList is ascending here, so the true branch copies it back to front.
			if (!order) {
				list.addAll(tmpList);
			} else {
				for (int i = tmpList.size() - 1; i >= 0; i--) {
					list.add(tmpList.get(i));
				}
			}
		}
	}

	public static void swap(ArrayList<Headline> list, int i, int j) {
		Headline tmp = list.get(i);
		list.set(i, list.get(j));
		list.set(j, tmp);
	}

	/**
	 * Removes every pending message whose what is 0 through 34 inclusive; messages with other
	 * codes stay queued.
	 */
	public static void clearMessage(Handler handler) {
		for (int i = 0; i <= 34; i++) {
			if (handler.hasMessages(i)) {
				handler.removeMessages(i);
			}

		}

	}

	public static void myLog(String str) {

		// Writes to the Newsstand tag only when Const.showLog is on.
		if (Const.showLog) {
			Log.d("Newsstand", str);
		}

	}

	/**
	 * True when the data partition has strictly more than mlow bytes available; it logs the byte
	 * count on every call, whatever Const.showLog says.
	 */
	public static boolean isEnoughInternalStorage(long mlow) {

		File file = Environment.getDataDirectory();
		StatFs stat = new StatFs(file.getPath());

		long availableCount = stat.getAvailableBlocks();

		long blockSize = stat.getBlockSize();
		long ret = availableCount * blockSize;
		Log.d("Newsstand", "data storage space=" + ret);
		if (ret > mlow) {
			return true;
		} else {
			return false;
		}
	}

	public static synchronized boolean hasPhoneStorage() {

		return false; // stock Android has no separate phone storage volume

	}

	/**
	 * Applies the same 2 MiB threshold as isExternalStorageEnough to the phone storage volume.
	 */
	public static synchronized boolean isPhoneStorageEnough() {

		return ((availablePhoneStorage() > 2 * 1024 * 1024L));

	}

	/**
	 * Uses the same codes as availableStorage: NO_STORAGE_ERROR without phone storage,
	 * CANNOT_STAT_ERROR when stat fails.
	 */
	public static synchronized long availablePhoneStorage() {

		try {

			if (hasPhoneStorage() == false) {
				mAvailableStorage = NO_STORAGE_ERROR;
			} else {

				File path = Environment.getDataDirectory();
				StatFs stat = new StatFs(path.getPath());
				long blockSize = stat.getBlockSize();
				long availableBlocks = stat.getAvailableBlocks();
				mAvailableStorage = availableBlocks * blockSize;
			}
		} catch (Exception e) {
			mAvailableStorage = CANNOT_STAT_ERROR;
		}

		return mAvailableStorage;
	}

	/**
	 * Per-process front for the settings table: a put is visible to readers at once, before the
	 * provider write behind it finishes.
	 */
	private static class NameValueCache {
		private final HashMap<String, String> mValues = Maps.newHashMap();

		boolean putString(ContentResolver cr, String name, String value) {
			mValues.put(name, value);
			if (!UpdateSettingThread.dataChange(name, value))
				(new UpdateSettingThread(cr, name, value)).start();
			return true;
		}

		String getString(ContentResolver cr, String name) {
			String value = "0";

			// Only a key never seen before reaches the provider; after that mValues answers,
			// including for keys set through putString.
			if (!mValues.containsKey(name)) {
				Cursor c = null;
				try {
					c = cr.query(SETTING_URI, new String[] { "_value" },
							"_name=?", new String[] { name }, null);
					if (c != null && c.moveToNext())
						value = c.getString(0);
					// The default "0" is cached too, so a missing row is not queried again; an
					// exception skips this put, so the next call retries.
					mValues.put(name, value);
				} catch (Exception e) {
					Log.e(TAG,
							"Can't get key " + name + " from " + SETTING_URI,
							e);
				} finally {
					if (c != null)
						c.close();
				}
			} else
				value = mValues.get(name);
			return value;
		}
	}

	/**
	 * At most one instance runs at a time. The pending pairs, the running flag and the lock are
	 * static and shared, and dataChange lets putString feed a thread that is already writing.
	 */
	private static class UpdateSettingThread extends Thread {
		private static HashMap<String, String> mCacheValues;
		private static boolean isThreadingRunning;
		private static Object mLock;
		private ContentResolver mContentResolver;

		static {
			mLock = new Object();
			isThreadingRunning = false;
		}

		/** Queues the pair for the running thread; false when no thread is running. */
		public static boolean dataChange(String name, String value) {
			synchronized (mLock) {
				if (!isThreadingRunning)
					return false;
				mCacheValues.put(name, value);
				return true;
			}
		}

		public static boolean isRunning() {
			synchronized (mLock) {
				return isThreadingRunning;
			}
		}

		/**
		 * Swaps in a fresh pending map holding the first pair and sets the flag before start, so
		 * putString calls made meanwhile queue into this thread instead of starting another.
		 */
		public UpdateSettingThread(ContentResolver cr, String name, String value) {
			synchronized (mLock) {
				mCacheValues = new HashMap<String, String>();
				mCacheValues.put(name, value);
				isThreadingRunning = true;
			}
			mContentResolver = cr;
		}

		@Override
		public void run() {
			HashMap<String, String> updateSettings;
			synchronized (mLock) {
				// The snapshot is taken and cleared under the lock but written outside it, so
				// putString callers are not held up by provider I/O. A name changed twice before a
				// snapshot keeps only its last value.
				updateSettings = (HashMap<String, String>) mCacheValues.clone();
				mCacheValues.clear();
			}

			// Repeats until a snapshot comes back empty, so pairs queued during a write are picked
			// up on the next pass.
			while (updateSettings.size() > 0) {
				// The try encloses the whole loop, so one failing update drops the rest of that
				// batch.
				try {
					for (String name : updateSettings.keySet()) {
						String value = updateSettings.get(name);
						ContentValues values = new ContentValues();
						values.put("_name", name);
						values.put("_value", value);
						mContentResolver.update(SETTING_URI, values,
								"_name=?", new String[] { name });
					}
				} catch (Exception e) {
					Log.e(TAG, "Can't update settings", e);
				}
				synchronized (mLock) {
					updateSettings = (HashMap<String, String>) mCacheValues
							.clone();
					mCacheValues.clear();
					// The flag clears with the empty snapshot, under the same lock, so the next
					// putString starts a new thread.
					if (updateSettings.size() == 0)
						isThreadingRunning = false;
				}
			}

			mContentResolver = null;
		}
	}

}
