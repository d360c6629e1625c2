/*
 * Checks SettingsAct and SettingProvider. It covers the interval and text-size preferences as
 * shown, as chosen through their list dialogs and as stored; the broadcast and repeating alarm
 * that a new interval brings; a settings row with a null name; and deleting one keyword row by its
 * URI. stored reads a value straight from the provider, and choose taps a preference row, then an
 * item of the dialog that row opens. The preference tests wait on the main looper until each
 * choice shows up in the provider.
 */
package com.htc.newsreader;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings (from a screen's menu): interval and text size shown, chosen, stored; a new interval re-arms the update alarm; the provider's rows. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActTest {
    @Test
    public void intervalAndTextSize() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<SubscribeAct> subscriptions = Robolectric.buildActivity(SubscribeAct.class).setup();
        // The stored interval is in minutes: 240 is shown as "4 hours", and 60 later as "1 hour".
        Phone.waitFor(() -> "240".equals(stored("interval"))); // the first start's defaults
        shadowOf(subscriptions.get()).clickMenuItem(Const.MENU_SETTINGS);
        Intent intent = shadowOf(subscriptions.get()).getNextStartedActivity();
        subscriptions.pause();

        ActivityController<SettingsAct> c = Robolectric.buildActivity(SettingsAct.class, intent).setup();
        SettingsAct act = c.get();
        assertEquals("4 hours", act.listPref_Interval.getSummary().toString());
        assertEquals("Medium", act.listPref_TextSize.getSummary().toString());

        // rows: category, interval, category, text size; each opens its list
        choose(act, 1, 1);
        Phone.waitFor(() -> "60".equals(stored("interval")));
        assertEquals("1 hour", act.listPref_Interval.getSummary().toString());
        choose(act, 3, 3);
        Phone.waitFor(() -> "20".equals(stored("font_size")));
        assertEquals("Large", act.listPref_TextSize.getSummary().toString());

        // the new interval went out and NewsManager re-armed its alarm with it
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "REFRESH_INTERVAL_UPDATE".equals(i.getAction())));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm update = alarms.getScheduledAlarms().stream()
                .filter(a -> "last_update_time".equals(shadowOf(a.operation).getSavedIntent().getAction())).findFirst().get();
        // 60 minutes times 60 seconds times 1000 gives 3,600,000 ms for the repeat interval.
        assertEquals(60 * 60 * 1000L, update.getIntervalMs());
        c.pause().stop().destroy();

        // shown again as stored
        act = Robolectric.buildActivity(SettingsAct.class, intent).setup().get();
        assertEquals("1 hour", act.listPref_Interval.getSummary().toString());
        assertEquals("Large", act.listPref_TextSize.getSummary().toString());
        // Subscriptions is resumed first, so it goes through a normal pause, stop and destroy.
        subscriptions.resume().pause().stop().destroy();
    }

    @Test
    public void aRowWithoutANameLeavesTheOthersShown() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues nameless = new ContentValues();
        // A row with a null name is stored before the defaults are written. SettingsAct must still
        // show the default interval and text size.
        nameless.putNull("_name");
        nameless.put("_value", "x");
        resolver.insert(SettingProvider.NEWSREADER_URI, nameless);
        SettingsAct.setDefaultSettings(resolver);
        SettingsAct act = Robolectric.buildActivity(SettingsAct.class).setup().get();
        assertEquals("4 hours", act.listPref_Interval.getSummary().toString());
        assertEquals("Medium", act.listPref_TextSize.getSummary().toString());
    }

    @Test
    public void deletingARowUriDeletesThatRowAndTellsObservers() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        List<Uri> changes = new ArrayList<Uri>();
        // notifyForDescendants is true, so changes to single-row URIs reach this observer.
        resolver.registerContentObserver(SettingProvider.NEWSKEYWORD_URI, true, new ContentObserver(null) {
            public void onChange(boolean selfChange, Uri uri) {
                changes.add(uri);
            }
        });
        ContentValues keyword = new ContentValues();
        keyword.put("_name", "mars");
        Uri mars = resolver.insert(SettingProvider.NEWSKEYWORD_URI, keyword);
        keyword.put("_name", "venus");
        resolver.insert(SettingProvider.NEWSKEYWORD_URI, keyword);
        // Clears the notifications from the inserts, so only the delete's notification is counted.
        changes.clear();

        // Exactly one row must be deleted, and observers must be told the row's own URI, not the
        // table URI.
        assertEquals(1, resolver.delete(mars, null, null));
        assertEquals(Arrays.asList(mars), changes);
        Cursor c = resolver.query(SettingProvider.NEWSKEYWORD_URI, new String[] {"_name"}, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals("venus", c.getString(0));
        assertEquals(1, c.getCount());
        c.close();
    }

    /** The value SettingProvider holds for the name. */
    private static String stored(String name) {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(SettingProvider.NEWSREADER_URI,
                new String[] {"_value"}, "_name=?", new String[] {name}, null);
        try {
            // A name with no row gives null rather than an exception.
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    private static void choose(SettingsAct act, int row, int item) {
        // Position and id are both the row number. The first idle lets the list dialog show; the
        // second lets the chosen item be stored.
        act.getListView().performItemClick(null, row, row);
        Phone.idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        Phone.idle();
    }
}
