/*
 * Shows the news reader's preference screen and keeps it in step with the "settings" table of the
 * content provider. onResume reads every row, picks out the interval, widget, storage and
 * font-size values, and selects the matching list entries. If the table is empty, it first writes
 * a full set of default rows through setDefaultSettings. A user change passes through
 * onPreferenceChange, which stores the value with NewsReaderUtil.updateSetting and rejects the
 * change with a toast when that call fails.
 */
package com.htc.newsreader;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import com.htc.preference.HtcCheckBoxPreference;
import com.htc.preference.HtcListPreference;
import com.htc.preference.HtcPreference;
import com.htc.preference.HtcPreferenceActivity;

import java.util.Calendar;

public class SettingsAct extends HtcPreferenceActivity implements
		HtcPreference.OnPreferenceChangeListener {

	/**
	 * Filled from the provider in onResume; while a value is still "" it matches no list entry, so
	 * that list stays unselected.
	 */
	private String update_interval = "";
	private String display_readed_on_widget = "";
	private String storage_for_podcast = "";
	private String font_size = "";
	public static final String SERVER = "server";
	public static final String LAST_DISPLAY_MODE = "last_display_mode";
	public static final String DISPLAY_MODE = "display_mode";
	public static final String HEADLINE_EXPAND_MARK = "headline_expand_mark";
	public static final String UPDATE_INTERVAL = "interval";
	public static final String TEXT_FONT_SIZE = "font_size";
	public static final String STORAGE_FOR_PODCAST = "storage";
	public static final String DISPLAY_READED_ON_WIDGET = "widget_checkbox";
	public static final String LAST_UPDATE_TIME = "last_update_time";
	public static final String REFRESH_STATUS = "refresh_status";
	public static final String SORT_ORDER = "sort_order";
	public static final String COME_FROM = "come_from";
	public static final String REFRESHING = "refreshing";
	public static final String NO_REFRESH = "no_refresh";
	public static final String HAS_REFRESHED = "has_refreshed";
	public static final String LEAVE_APP_NOW = "leave_app_now";
	public static final String IS_GET_PREINSTALL = "is_get_preinstall";
	public static final String IS_SYNC_WIDGET = "is_sync_widget";

	/**
	 * Shared, static buffer reused for each default row; it is cleared between inserts so that
	 * every row carries only its own name and value.
	 */
	public static ContentValues contentValues = null;
	HtcListPreference listPref_Interval = null;
	HtcListPreference listPref_Storage = null;
	HtcListPreference listPref_TextSize = null;
	HtcCheckBoxPreference checkBox_Widget = null;

	ContentResolver contentResolver = null;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_SEARCH:
			// swallow the search key on this screen
			handled = true;
			break;
		default:
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		init();
	}

	/**
	 * Must run after addPreferencesFromResource, since the keys are looked up in the inflated
	 * preference tree.
	 */
	private void init() {

		listPref_Interval = (HtcListPreference) findPreference("update_listpreference");
		listPref_Storage = (HtcListPreference) findPreference("storage_listpreference");
		listPref_TextSize = (HtcListPreference) findPreference("textsize_listpreference");
		checkBox_Widget = (HtcCheckBoxPreference) findPreference(DISPLAY_READED_ON_WIDGET);

		// Only these two lists send their changes to this activity.
		listPref_Interval.setOnPreferenceChangeListener(this);
		listPref_TextSize.setOnPreferenceChangeListener(this);

	}

	@Override
	public void onResume() {
		super.onResume();
		Cursor cursor = null;
		// Reloads on every resume, so values written elsewhere while the screen was hidden are
		// shown.
		contentResolver = getContentResolver();
		try {
			cursor = contentResolver.query(
					SettingProvider.NEWSREADER_URI, null, null, null, null);
			// A null cursor would make getCount throw; the catch below would log it, and the
			// fields would keep their earlier values.
			if (cursor.getCount() == 0) {
				cursor.close();
				// The local fields get the same defaults that setDefaultSettings writes, so the
				// screen shows them even if that method returned early without writing.
				setDefaultSettings(contentResolver);
				update_interval = "240";
				display_readed_on_widget = "true";
				storage_for_podcast = "50";
				font_size = "18";
			} else {
				int nameIndex = cursor.getColumnIndex("_name");
				int valueIndex = cursor.getColumnIndex("_value");
				// Rows with other names, such as server or sort_order, are ignored. If a name
				// occurs twice, the later row's value wins.
				while (cursor.moveToNext()) {
					// A row without a name matches none of them.
					if (UPDATE_INTERVAL.equals(cursor.getString(nameIndex))) {
						update_interval = cursor.getString(valueIndex);
					} else if (DISPLAY_READED_ON_WIDGET.equals(cursor.getString(nameIndex))) {
						display_readed_on_widget = cursor.getString(valueIndex);
					}
					if (STORAGE_FOR_PODCAST.equals(cursor.getString(nameIndex))) {
						storage_for_podcast = cursor.getString(valueIndex);
					}
					if (TEXT_FONT_SIZE.equals(cursor.getString(nameIndex))) {
						font_size = cursor.getString(valueIndex);
					}
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// The stored string must be one of the list's entry values. The returned index selects
		// both the chosen value and the summary text; a value not loaded (-1) selects nothing.
		int index = listPref_Interval.findIndexOfValue(String
				.valueOf(update_interval));
		if (index >= 0) {
			listPref_Interval.setValueIndex(index);
			listPref_Interval.setSummary(listPref_Interval.getEntries()[index]);
		}

		index = listPref_TextSize
				.findIndexOfValue(String.valueOf(font_size));
		if (index >= 0) {
			listPref_TextSize.setValueIndex(index);
			listPref_TextSize.setSummary(listPref_TextSize.getEntries()[index]);
		}
		if (display_readed_on_widget.equals("true")) {
		}

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		// Marks the widget setting true each time the screen stops, before the superclass handles
		// the stop.
		NewsReaderUtil.updateSetting(SettingsAct.this, DISPLAY_READED_ON_WIDGET,
				"true");
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onPreferenceChange(HtcPreference preference, Object newValue) {
		// Returning false keeps the old value on the list; true lets the list take the new one.
		// newValue comes from the list's own entry values, so its index is found.
		if (preference == listPref_Interval) {
			int index = listPref_Interval.findIndexOfValue((String) newValue);

			// The summary and the broadcast follow only after a successful save.
			if (!NewsReaderUtil.updateSetting(SettingsAct.this,
					UPDATE_INTERVAL, (String) newValue)) {
				// If the storage is full, show the toast
				Toast.makeText(SettingsAct.this, R.string.storage_full, Toast.LENGTH_SHORT)
						.show();
				return false;
			}
			listPref_Interval.setSummary(listPref_Interval.getEntries()[index]);
			Intent intent = new Intent();
			// Sent after the new interval is stored.
			intent.setAction("REFRESH_INTERVAL_UPDATE");
			sendBroadcast(intent);
		} else if (preference == listPref_Storage) {
			int index = listPref_Storage.findIndexOfValue((String) newValue);
			if (!NewsReaderUtil.updateSetting(SettingsAct.this, STORAGE_FOR_PODCAST, (String) newValue)) { // If the
																				// storage
																				// is
																				// full,
																				// show
																				// the
																				// toast
				Toast.makeText(SettingsAct.this, R.string.storage_full, Toast.LENGTH_SHORT)
						.show();
				return false;
			}
			listPref_Storage.setSummary(listPref_Storage.getEntries()[index]);
		} else if (preference == listPref_TextSize) {
			int index = listPref_TextSize.findIndexOfValue((String) newValue);
			if (!NewsReaderUtil.updateSetting(SettingsAct.this, TEXT_FONT_SIZE, (String) newValue)) { // If the
																			// storage
																			// is
																			// full,
																			// show
																			// the
																			// toast
				Toast.makeText(SettingsAct.this, R.string.storage_full, Toast.LENGTH_SHORT)
						.show();
				return false;
			}
			listPref_TextSize.setSummary(listPref_TextSize.getEntries()[index]);
		}
		return true;

	}

	/**
	 * Seeds one row for each default setting through the provider. Each insert needs a "_name"
	 * key, which the provider checks before adding a row.
	 */
	public static void setDefaultSettings(ContentResolver contentResolver) {
		// With too little internal storage nothing is written; the table stays empty, so the next
		// onResume tries again.
		if(!NewsReaderUtil.isEnoughInternalStorage(0L)) {
			return ;
		}
		contentValues = new ContentValues();
		contentValues.put("_name", UPDATE_INTERVAL);
		contentValues.put("_value", "240");
		contentResolver.insert(SettingProvider.NEWSREADER_URI, contentValues);
		contentValues.clear();

		contentValues.put("_name", DISPLAY_READED_ON_WIDGET);
		contentValues.put("_value", "true");
		contentResolver.insert(SettingProvider.NEWSREADER_URI, contentValues);
		contentValues.clear();

		contentValues.put("_name", STORAGE_FOR_PODCAST);
		contentValues.put("_value", "50");
		contentResolver.insert(SettingProvider.NEWSREADER_URI, contentValues);
		contentValues.clear();

		contentValues.put("_name", SettingsAct.LAST_UPDATE_TIME);
		// The current time as milliseconds since the epoch, stored as a decimal string.
		String time = String.valueOf(Calendar.getInstance().getTimeInMillis());
		contentValues.put("_value", time);
		contentResolver.insert(SettingProvider.NEWSREADER_URI, contentValues);
		contentValues.clear();

		contentValues.put("_name", SettingsAct.IS_GET_PREINSTALL);
		contentValues.put("_value", "false");
		contentResolver.insert(SettingProvider.NEWSREADER_URI, contentValues);
		contentValues.clear();

		contentValues.put("_name", SettingsAct.IS_SYNC_WIDGET);
		contentValues.put("_value", "true");
		contentResolver.insert(SettingProvider.NEWSREADER_URI, contentValues);
		contentValues.clear();

		contentValues.put("_name", SERVER);
		contentValues.put("_value", "0");
		contentResolver.insert(SettingProvider.NEWSREADER_URI, contentValues);
		contentValues.clear();

		contentValues.put("_name", TEXT_FONT_SIZE);
		contentValues.put("_value", "18");
		contentResolver.insert(SettingProvider.NEWSREADER_URI, contentValues);
		contentValues.clear();

		contentValues.put("_name", SORT_ORDER);
		contentValues.put("_value", "new");
		contentResolver.insert(SettingProvider.NEWSREADER_URI, contentValues);
		
		contentValues.clear();

		NewsReaderUtil.myLog("set default settings");
		contentValues.put("_name", DISPLAY_MODE);
		contentValues.put("_value", "G_NO_CONTENT");
		contentResolver.insert(SettingProvider.NEWSREADER_URI, contentValues);
		
		contentValues.clear();
		contentValues.put("_name", HEADLINE_EXPAND_MARK);
		contentValues.put("_value", "SHOW");
		contentResolver.insert(SettingProvider.NEWSREADER_URI, contentValues);
		
		contentValues.clear();
		contentValues.put("_name", COME_FROM);
		contentValues.put("_value", "all");
		contentResolver.insert(SettingProvider.NEWSREADER_URI, contentValues);
		
		contentValues.clear();
		contentValues.put("_name", REFRESH_STATUS);
		contentValues.put("_value", "no_refresh");
		contentResolver.insert(SettingProvider.NEWSREADER_URI, contentValues);
		
		contentValues.clear();
		contentValues.put("_value", "false");
		contentResolver.insert(SettingProvider.NEWSREADER_URI, contentValues);
		
		contentValues.clear();
		contentValues.put("_name", LEAVE_APP_NOW);
		contentValues.put("_value", "false");
		contentResolver.insert(SettingProvider.NEWSREADER_URI, contentValues);
		
		contentValues.clear();
	}
}
