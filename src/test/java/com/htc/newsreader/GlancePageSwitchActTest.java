/*
 * Drives Glance_Page_SwitchAct, the headline list and reading page, under Robolectric over two
 * feeds served from a temporary folder: a local feed with two items and a sports feed with one.
 * open stores the come_from setting, builds the activity from an intent and waits until the list's
 * titles match. Each test therefore states its expected list as one comma-joined title string.
 * Every controller is recorded in started, and teardown destroys them newest first before stopping
 * the server.
 */
package com.htc.newsreader;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.htc.device.Device;
import com.htc.roseclient.Headline;
import com.rosedata.search.FeedSearchServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Headlines screen on the device and engine stand-ins, two feeds served on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class GlancePageSwitchActTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private FeedSearchServer server;
    /**
     * Channel ids returned by Phone.subscribe, passed as intent extras when a single feed is
     * opened.
     */
    private int local;
    private int sports;
    /**
     * Collects every controller the tests build, so teardown can destroy them in reverse order of
     * starting.
     */
    private final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();

    @Before
    public void subscribe() throws Exception {
        Phone.write(folder.getRoot(), "local.xml", Phone.rss("Local News", "town",
                new String[] { "Old story", "first text", "Mon, 06 Jan 2025 10:00:00 GMT" },
                new String[] { "New story", "second text, final score", "Tue, 07 Jan 2025 10:00:00 GMT" }));
        Phone.write(folder.getRoot(), "sports.xml", Phone.rss("Sports", "games",
                new String[] { "Match report", "the score", "Wed, 08 Jan 2025 10:00:00 GMT" }));
        server = Phone.serve(folder.getRoot());
        local = Phone.subscribe(server.getBaseUrl() + "/local.xml");
        sports = Phone.subscribe(server.getBaseUrl() + "/sports.xml");
    }

    @After
    public void stop() {
        for (int i = started.size() - 1; i >= 0; i--)
            started.get(i).pause().stop().destroy();
        server.stop();
    }

    /** Starts the screen as its callers do: the come_from setting, then the intent. */
    private Glance_Page_SwitchAct open(String comeFrom, Intent intent, String expectTitles) throws Exception {
        // The setting is written before the activity is built, so come_from picks the source; the
        // intent carries only the channel id or keyword that goes with it.
        NewsReaderUtil.updateSetting(RuntimeEnvironment.getApplication(), "come_from", comeFrom);
        ActivityController<Glance_Page_SwitchAct> c = Robolectric.buildActivity(Glance_Page_SwitchAct.class, intent).setup();
        started.add(c);
        Glance_Page_SwitchAct act = c.get();
        // Comparing the whole title string checks both which headlines loaded and their order.
        Phone.waitFor(() -> titles(act).equals(expectTitles));
        return act;
    }

    private static Intent with(String extra, int value) {
        return new Intent().putExtra(extra, value);
    }

    private static ListView list(Glance_Page_SwitchAct act) {
        return (ListView) act.findViewById(R.id.news_common__glance_view__listview);
    }

    private static String titles(Glance_Page_SwitchAct act) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list(act).getAdapter().getCount(); i++)
            b.append(i == 0 ? "" : ", ").append(((Headline) list(act).getAdapter().getItem(i)).getTitle());
        return b.toString();
    }

    private static String text(Glance_Page_SwitchAct act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    @Test
    public void eachSourceListsItsHeadlinesNewestFirst() throws Exception {
        // All feeds together, newest first: the sports item is the newest, then the two local
        // items. The title bar shows the count in parentheses.
        Glance_Page_SwitchAct all = open(Const.FROM_ALL_CHANNEL, new Intent(), "Match report, New story, Old story");
        assertEquals("All stories (3)", text(all, R.id.titleBar_layout));
        for (int i : new int[] { 0, 2 })
            all.mNewsManager.setHeadlineLock(((Headline) list(all).getAdapter().getItem(i)).getId(), true);

        Glance_Page_SwitchAct one = open(Const.FROM_ONE_CHANNEL, with(Const.FROM_ONE_CHANNEL, local), "New story, Old story");
        assertEquals("Local News (2)", text(one, R.id.titleBar_layout));
        open(Const.FROM_ALL_LOCK, new Intent(), "Match report, Old story");
        // The sports lock list holds only Match report, because Old story belongs to the local
        // feed.
        open(Const.FROM_ONE_LOCK, with(Const.FROM_ONE_LOCK, sports), "Match report");
        // The keyword matches description text: "score" appears in Match report's and New story's
        // descriptions but not in Old story's, hence "score (2)".
        all.mNewsManager.addKeyword("score");
        Glance_Page_SwitchAct score = open(Const.FROM_KEYWORD,
                new Intent().putExtra(Const.FROM_KEYWORD, "score"), "Match report, New story");
        assertEquals("score (2)", text(score, R.id.titleBar_layout));
    }

    @Test
    public void openingAHeadlineShowsItsTextAndMarksItRead() throws Exception {
        Glance_Page_SwitchAct act = open(Const.FROM_ONE_CHANNEL, with(Const.FROM_ONE_CHANNEL, local), "New story, Old story");
        // Row 1 is Old story, the older local item; the counter "2/2" shows its place among the
        // channel's two headlines.
        list(act).performItemClick(null, 1, 1);
        assertEquals(View.VISIBLE, act.findViewById(R.id.news_common__gps__gps__page_layout).getVisibility());
        assertEquals("Old story", text(act, R.id.headline_title));
        assertEquals("first text", text(act, R.id.content));
        assertEquals("2/2", text(act, R.id.page_view2__header_counter));
        // Tapping the glance view returns to the list. After pending work runs, the read tag on
        // row 1 is hidden.
        act.findViewById(R.id.news_common__glance_view).performClick();
        Phone.idle();
        assertEquals(View.INVISIBLE, list(act).getChildAt(1).findViewById(R.id.read_tag).getVisibility());

        // read in the engine too: a fresh load lists it read
        Glance_Page_SwitchAct again = open(Const.FROM_ONE_CHANNEL, with(Const.FROM_ONE_CHANNEL, local), "New story, Old story");
        assertTrue(((Headline) list(again).getAdapter().getItem(1)).isReadMark());
        assertFalse(((Headline) list(again).getAdapter().getItem(0)).isReadMark());
    }

    @Test
    public void starredHeadlineAppearsUnderStarred() throws Exception {
        Glance_Page_SwitchAct act = open(Const.FROM_ALL_CHANNEL, new Intent(), "Match report, New story, Old story");
        // Row 1 is New story from Local News; tapping its star flags that headline.
        View row = list(act).getAdapter().getView(1, null, list(act));
        row.findViewById(R.id.star).performClick();

        ActivityController<StarAct2> star = Robolectric.buildActivity(StarAct2.class).setup();
        started.add(star);
        ListView channels = (ListView) star.get().findViewById(R.id.content_htclist);
        // Position 1 of the starred list shows Local News with a counter of one starred headline,
        // including the leading space.
        View first = channels.getAdapter().getView(1, null, channels);
        assertEquals("Local News", ((TextView) first.findViewById(R.id.item_name)).getText().toString());
        assertEquals(" (1)", ((TextView) first.findViewById(R.id.item_counter)).getText().toString());
        channels.performItemClick(null, 1, 1);
        // Reopens the headline screen with the intent StarAct2 started and the come_from value now
        // in settings, expecting only the starred headline.
        open(NewsReaderUtil.getSettingValue(act, "come_from"), shadowOf(star.get()).getNextStartedActivity(), "New story");
    }

    @Test
    public void deletedHeadlineLeavesTheList() throws Exception {
        Glance_Page_SwitchAct act = open(Const.FROM_ALL_CHANNEL, new Intent(), "Match report, New story, Old story");
        // Long-pressing row 1 (New story) asks for confirmation, and the positive button deletes
        // it.
        list(act).getOnItemLongClickListener().onItemLongClick(list(act), null, 1, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.waitFor(() -> titles(act).equals("Match report, Old story"));
        assertEquals("All stories (2)", text(act, R.id.titleBar_layout));
        // A fresh load shows the delete reached the engine, not only the open screen's adapter.
        open(Const.FROM_ALL_CHANNEL, new Intent(), "Match report, Old story");
    }

    @Test
    public void twoCalendarDaysBackIsNotYesterday() {
        Context app = RuntimeEnvironment.getApplication();
        // Builds the start of today at local midnight, then moves back one day and one more
        // minute.
        Calendar time = Calendar.getInstance();
        time.set(Calendar.HOUR_OF_DAY, 0);
        time.set(Calendar.MINUTE, 0);
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        time.add(Calendar.DAY_OF_YEAR, -1);
        time.add(Calendar.MINUTE, -1); // 23:59 the day before yesterday: 24 to 48 hours ago
        // A time just before the start of yesterday must get some label other than yesterday's.
        String label = DateTimeUtil.getUpdateString(app, time.getTimeInMillis());
        assertFalse(label, label.startsWith(app.getString(R.string.yesterday)));
    }

    @Test
    public void readMoreOpensTheLinkOrTheNetworkDialog() throws Exception {
        Glance_Page_SwitchAct act = open(Const.FROM_ONE_CHANNEL, with(Const.FROM_ONE_CHANNEL, local), "New story, Old story");
        // Opens New story, row 0, so read more refers to that headline's link.
        list(act).performItemClick(null, 0, 0);
        // With the network off, read more shows the network_fail dialog; pressing its negative
        // button starts no activity.
        Device.setNetwork(act, false);
        act.findViewById(R.id.btn_webview).performClick();
        AlertDialog network = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(act.getString(R.string.network_fail), shadowOf(network).getTitle().toString());
        network.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Phone.idle();
        assertEquals(null, shadowOf(act).getNextStartedActivity());

        // With the network on, read more starts an ACTION_VIEW intent whose data is the headline's
        // link.
        Device.setNetwork(act, true);
        act.findViewById(R.id.btn_webview).performClick();
        Intent view = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://example.invalid/New-story", view.getDataString());
    }
}
