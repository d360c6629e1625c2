/*
 * Covers the work done without a screen. The boot broadcast leads to the login activity, the
 * account and the alarms. Forced and alarm-driven syncs refresh headlines in the content provider.
 * A customization broadcast starts NewsService to add catalog and default feeds, and the same
 * service clears orphaned images. Results are read straight from the provider through column(),
 * and sync() sends a broadcast, then waits for Device.syncResults to gain an entry. Settings
 * written here are cached beyond a single test, so tearDown sets interval and last_update_time
 * back to zero.
 */
package com.htc.newsreader.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;

import com.htc.device.Device;
import com.htc.newsreader.Const;
import com.htc.newsreader.NewsManager;
import com.htc.newsreader.NewsReaderUtil;
import com.htc.newsreader.NewsService;
import com.htc.newsreader.Phone;
import com.rosedata.search.FeedSearchServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Background parts (boot, sync and update alarm, customization, image clean-up) on the device and engine stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {
    /**
     * Base URI of the provider's tables; a table name is appended, as in DB + "headline".
     */
    private static final String DB = "content://com.rosedata.provider.AndroidRSSReader.database/";
    @Rule
    public TemporaryFolder web = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private FeedSearchServer server;

    @After
    public void tearDown() {
        // the settings cache outlives the test: leave the interval as a new phone has it
        NewsReaderUtil.updateSetting(app, "interval", "0");
        NewsReaderUtil.updateSetting(app, "last_update_time", "0");
        if (server != null)
            server.stop();
    }

    @Test
    public void bootAddsTheAccountAndSetsTheAlarms() throws Exception {
        // A 60-minute interval is set before boot, so the update alarm can be found by its 60 *
        // 60000 ms repeat.
        NewsReaderUtil.updateSetting(app, "interval", "60");
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Waits until the boot handling has started an activity, then checks that it is the login
        // screen.
        Phone.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Only create is run; the account and alarms checked below are already in place after it.
        Robolectric.buildActivity(LoginActivity.class, login).create();

        Account[] accounts = AccountManager.get(app).getAccountsByType("com.htc.newsreader");
        assertEquals(1, accounts.length);
        assertEquals("News", accounts[0].name);
        // Automatic sync is switched on for the account under the same string used as its type.
        assertTrue(ContentResolver.getSyncAutomatically(accounts[0], "com.htc.newsreader"));
        List<Long> intervals = new ArrayList<Long>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms())
            intervals.add(alarm.interval);
        assertTrue(intervals.toString(), intervals.contains(12 * 3600000L));  // image clean-up
        assertTrue(intervals.toString(), intervals.contains(60 * 60000L));    // update interval
    }

    @Test
    public void forceSyncRefreshesEveryChannel() throws Exception {
        server = Phone.serve(web.getRoot());
        Phone.write(web.getRoot(), "a.xml", Phone.rss("A", "a", new String[] {"A one", "x", "Mon, 01 Jan 2024 10:00:00 GMT"}));
        Phone.write(web.getRoot(), "b.xml", Phone.rss("B", "b", new String[] {"B one", "x", "Mon, 01 Jan 2024 10:00:00 GMT"}));
        // Each feed starts with one item and both are rewritten after subscribing, so only a sync
        // can bring in "A two" and "B two".
        Phone.subscribe(server.getBaseUrl() + "/a.xml");
        Phone.subscribe(server.getBaseUrl() + "/b.xml");
        Robolectric.buildActivity(LoginActivity.class).create();  // the "News" account
        Phone.write(web.getRoot(), "a.xml", Phone.rss("A", "a", new String[] {"A two", "x", "Tue, 02 Jan 2024 10:00:00 GMT"},
                new String[] {"A one", "x", "Mon, 01 Jan 2024 10:00:00 GMT"}));
        Phone.write(web.getRoot(), "b.xml", Phone.rss("B", "b", new String[] {"B two", "x", "Tue, 02 Jan 2024 10:00:00 GMT"},
                new String[] {"B one", "x", "Mon, 01 Jan 2024 10:00:00 GMT"}));

        sync(new Intent("com.htc.newsreader.FORCE_SYNC"));
        List<String> titles = column(DB + "headline", "headline_name", null);
        assertTrue(titles.toString(), titles.contains("A two") && titles.contains("B two"));
        // A reference count back at 0 shows the sync released every NewsManager it took.
        assertEquals("the sync let go of the engine", 0, NewsManager.getReferenceCount());
    }

    @Test
    public void updateAlarmSyncsOnlyWhenTheIntervalIsUp() throws Exception {
        server = Phone.serve(web.getRoot());
        Phone.write(web.getRoot(), "a.xml", Phone.rss("A", "a", new String[] {"A one", "x", "Mon, 01 Jan 2024 10:00:00 GMT"}));
        Phone.subscribe(server.getBaseUrl() + "/a.xml");
        Robolectric.buildActivity(LoginActivity.class).create();
        Phone.write(web.getRoot(), "a.xml", Phone.rss("A", "a", new String[] {"A two", "x", "Tue, 02 Jan 2024 10:00:00 GMT"}));
        NewsReaderUtil.updateSetting(app, "interval", "60");

        // updated 10 minutes ago: no refresh, the alarm is set again for the 50 minutes left
        NewsReaderUtil.updateSetting(app, "last_update_time", String.valueOf(System.currentTimeMillis() - 10 * 60000L));
        // Fires by hand the broadcast that the update alarm sends, named like the setting.
        sync(new Intent("last_update_time"));
        assertFalse(column(DB + "headline", "headline_name", null).contains("A two"));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
        assertEquals(60 * 60000L, alarm.interval);
        // With 10 of 60 minutes used, the next trigger is due 60 - 10 = 50 minutes from now, with
        // one minute of slack for time the test itself takes.
        assertEquals(50 * 60000L, alarm.triggerAtTime - SystemClock.elapsedRealtime(), 60000L);

        // an hour ago: the alarm's sync refreshes
        NewsReaderUtil.updateSetting(app, "last_update_time", String.valueOf(System.currentTimeMillis() - 60 * 60000L));
        // The elapsed 60 minutes equal the interval, so this sync refreshes and "A two" appears.
        sync(new Intent("last_update_time"));
        assertTrue(column(DB + "headline", "headline_name", null).contains("A two"));
    }

    /** Sends the broadcast and waits for the sync it requests. */
    private void sync(Intent broadcast) throws Exception {
        app.sendBroadcast(broadcast);
        // the adapter polls the engine once a second while the sync thread waits: the phone's clock
        // runs no faster than the engine's real work
        long end = System.currentTimeMillis() + 20000;
        while (Device.syncResults.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            // Each turn moves the paused main looper forward by the 100 ms just slept.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // poll removes the result, so the next call to sync waits for a new one.
        assertFalse("no sync finished", Device.syncResults.poll() == null);
    }

    @Test
    public void customizationAddsCatalogAndDefaultFeeds() throws Exception {
        // Two catalog entries in one category; only the one whose "default" field reads "default"
        // is expected to become a channel.
        Device.customizationFeeds.add(feed("Sports", "Plain", "http://127.0.0.1:9/plain.xml", ""));
        Device.customizationFeeds.add(feed("Sports", "Chosen", "http://127.0.0.1:9/chosen.xml", "default"));
        app.sendBroadcast(new Intent("android.htc.intent.action.CUSTOMIZATION_FORCE_CHANGE").putExtra("CID", true));
        Phone.idle();
        // The receiver answers with a service start that Robolectric only records, so the test
        // builds and runs NewsService from that intent itself.
        Intent start = shadowOf(app).getNextStartedService();
        NewsService service = Robolectric.buildService(NewsService.class, start).create().startCommand(0, 1).get();
        // The service stops itself once its work is done, which ends the wait.
        Phone.waitFor(() -> shadowOf(service).isStoppedBySelf());

        // Both feeds land in the preinstall catalog, but only the default one is subscribed.
        assertTrue(column(DB + "channel", "channel_url", null).contains("http://127.0.0.1:9/chosen.xml"));
        List<String> catalog = column(DB + "preinstall", "url", null);
        assertTrue(catalog.toString(), catalog.contains("http://127.0.0.1:9/plain.xml"));
        assertTrue(catalog.toString(), catalog.contains("http://127.0.0.1:9/chosen.xml"));
        assertFalse(column(DB + "channel", "channel_url", null).contains("http://127.0.0.1:9/plain.xml"));
    }

    @Test
    public void startedWithoutExtrasTheServiceJustStops() throws Exception {
        // An intent with no extras gives the service nothing to do, so it stops itself.
        NewsService service = Robolectric.buildService(NewsService.class, new Intent(app, NewsService.class))
                .create().startCommand(0, 1).get();
        Phone.waitFor(() -> shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void clearImageDeletesOnlyOrphans() throws Exception {
        server = Phone.serve(web.getRoot());
        Phone.write(web.getRoot(), "pic.jpg", "jpeg");
        // The item's description holds an escaped img tag pointing at the served picture, so
        // subscribing stores a local copy and records its path in img_path.
        Phone.write(web.getRoot(), "a.xml", Phone.rss("A", "a", new String[] {"Pictured",
                "&lt;img src=&quot;" + server.getBaseUrl() + "/pic.jpg&quot;&gt;", "Mon, 01 Jan 2024 10:00:00 GMT"}));
        Phone.subscribe(server.getBaseUrl() + "/a.xml");
        // get(0) relies on subscribe having stored the picture before returning.
        File kept = new File(column(DB + "headline", "img_path", "img_path<>''").get(0));
        // A file in the image folder that no headline's img_path names, which the clean-up is
        // expected to delete.
        File orphan = new File(Const.ROOT, "9999_imgT.jpg");
        Phone.write(orphan.getParentFile(), orphan.getName(), "jpeg");

        Intent clear = new Intent(app, NewsService.class).putExtra("clear_image", true);
        // The clear_image extra set to true asks the service for the clean-up.
        NewsService service = Robolectric.buildService(NewsService.class, clear).create().startCommand(0, 1).get();
        Phone.waitFor(() -> shadowOf(service).isStoppedBySelf());
        assertFalse(orphan.exists());
        assertTrue(kept.toString(), kept.exists());

        // with no card there is never enough room on it
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertFalse(NewsReaderUtil.isEnoughExternalStorage(10));
    }

    /**
     * Builds one customization entry under the keys used for each feed; icon_path is left empty.
     */
    private static Bundle feed(String category, String channel, String url, String flag) {
        Bundle b = new Bundle();
        b.putString("category", category);
        b.putString("channel", channel);
        b.putString("url", url);
        b.putString("icon_path", "");
        b.putString("default", flag);
        return b;
    }

    private List<String> column(String uri, String name, String where) {
        List<String> values = new ArrayList<String>();
        // try-with-resources closes the cursor; a null where returns every row of the table.
        try (Cursor c = app.getContentResolver().query(Uri.parse(uri), new String[] {name}, where, null, null)) {
            while (c.moveToNext())
                values.add(c.getString(0));
        }
        return values;
    }
}
