/*
 * Exercises the Subscriptions tab against RSS files written to a temporary folder and served over
 * HTTP. It covers row names and counts, taps that open the headlines screen, refresh, rename and
 * delete through long-press dialogs, a refresh cut short by a delete, the options menu and the
 * no-network dialog. Each test subscribes its feeds before calling start, so the activity reads
 * channels that already exist. rows() flattens the list into one string that Phone.waitFor polls
 * until the asynchronous loading settles. The teardown destroys the activity before stopping the
 * server.
 */
package com.htc.newsreader;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.htc.device.Device;
import com.rosedata.search.FeedSearchServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Subscriptions tab on the device and engine stand-ins, feeds served on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class SubscribeActTest {
    /**
     * Each item is title, description and date; local.xml starts with ONE and TWO and world.xml
     * with THREE, so "All stories" counts three.
     */
    private static final String[] ONE = { "One", "first", "Mon, 06 Jan 2025 10:00:00 GMT" };
    private static final String[] TWO = { "Two", "second", "Tue, 07 Jan 2025 10:00:00 GMT" };
    private static final String[] THREE = { "Three", "third", "Wed, 08 Jan 2025 10:00:00 GMT" };

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private FeedSearchServer server;
    private ActivityController<SubscribeAct> controller;
    private SubscribeAct act;
    private ListView list;

    @Before
    public void serve() throws Exception {
        // isAddingURL is static and outlives a single test, so it is cleared before any activity
        // starts.
        SubscribeAct.isAddingURL = false; // a URL another test left in InputAct's hand-off
        Phone.write(folder.getRoot(), "local.xml", Phone.rss("Local News", "town", ONE, TWO));
        Phone.write(folder.getRoot(), "world.xml", Phone.rss("World", "planet", THREE));
        server = Phone.serve(folder.getRoot());
    }

    @After
    public void stop() {
        // controller stays null in tests that fail before start() runs.
        if (controller != null)
            controller.pause().stop().destroy();
        server.stop();
    }

    /**
     * setup drives create, start and resume; idle then runs the main-thread work the activity
     * posted.
     */
    private void start() throws Exception {
        controller = Robolectric.buildActivity(SubscribeAct.class).setup();
        act = controller.get();
        list = (ListView) act.findViewById(R.id.content_htclist);
        Phone.idle();
    }

    private String url(String name) {
        return server.getBaseUrl() + "/" + name;
    }

    /** Name and count of each row, e.g. "All stories (3)". */
    private String rows() {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            // The separator keeps rows apart, so the whole list can be compared with one equals.
            b.append(i == 0 ? "" : ", ").append(((TextView) v.findViewById(R.id.item_name)).getText())
                    .append(((TextView) v.findViewById(R.id.item_counter)).getText());
        }
        return b.toString();
    }

    private String startedClass() {
        // Takes the next started intent and removes it, so successive calls see successive
        // screens.
        return shadowOf(act).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void listsChannelsWithCountsAndOpensTheirHeadlines() throws Exception {
        Phone.subscribe(url("local.xml"));
        int world = Phone.subscribe(url("world.xml"));
        start();
        Phone.waitFor(() -> rows().equals("All stories (3), Local News (2), World (1)"));

        // Position 2 is World, the channel whose id is expected in the extra.
        list.performItemClick(null, 2, 2);
        Intent glance = shadowOf(act).getNextStartedActivity();
        assertEquals(Glance_Page_SwitchAct.class.getName(), glance.getComponent().getClassName());
        // The tap also records in the come_from setting where the headlines screen was opened
        // from: one channel here, all channels after the tap on the first row.
        assertEquals(Const.FROM_ONE_CHANNEL, NewsReaderUtil.getSettingValue(act, "come_from"));
        assertEquals(world, glance.getIntExtra(Const.FROM_ONE_CHANNEL, -1));
        list.performItemClick(null, 0, 0);
        assertEquals(Glance_Page_SwitchAct.class.getName(), startedClass());
        assertEquals(Const.FROM_ALL_CHANNEL, NewsReaderUtil.getSettingValue(act, "come_from"));
    }

    @Test
    public void refreshAllUpdatesCounts() throws Exception {
        Phone.subscribe(url("local.xml"));
        start();
        Phone.waitFor(() -> rows().equals("All stories (2), Local News (2)"));
        // local.xml gains a third item; only the menu refresh can raise the counts from 2 to 3.
        Phone.write(folder.getRoot(), "local.xml", Phone.rss("Local News", "town", ONE, TWO, THREE));
        shadowOf(act).clickMenuItem(Const.MENU_REFRESH);
        Phone.waitFor(() -> rows().equals("All stories (3), Local News (3)"));
    }

    @Test
    public void renameAndDeleteChangeTheList() throws Exception {
        Phone.subscribe(url("local.xml"));
        Phone.subscribe(url("world.xml"));
        start();
        Phone.waitFor(() -> rows().equals("All stories (3), Local News (2), World (1)"));

        // A long press on Local News opens an item dialog; item 1 leads to rename and item 2 to
        // delete, as the two flows here use them.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(rename).getView()).setText("Town  ");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.waitFor(() -> rows().equals("All stories (3), Town (2), World (1)"));

        list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 2);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The delete confirmation is titled with the channel's name.
        assertEquals("World", shadowOf(confirm).getTitle().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.waitFor(() -> rows().equals("All stories (2), Town (2)"));
    }

    @Test
    public void deletingARefreshingChannelEndsItsRefresh() throws Exception {
        int cid = Phone.subscribe(url("local.xml"));
        start();
        Phone.waitFor(() -> rows().equals("All stories (2), Local News (2)"));
        // A second NewsManager with its own delete listener queues a refresh and then a delete for
        // the same channel.
        NewsManager news = new NewsManager(act);
        AtomicBoolean deleted = new AtomicBoolean();
        news.setDeleteChannelListener((channelId, result) -> deleted.set(true));
        news.refreshChannel(cid);
        news.deleteChannel(cid);
        // the queued refresh, stop and delete run in turn on the news thread
        Phone.waitOnWorkers(deleted::get);
        // Once the delete has run, no channel is left marked as refreshing.
        assertFalse(news.hasChannelRefreshing());
        // Released here because the teardown only handles the activity and the server.
        news.release();
    }

    @Test
    public void eachMenuEntryOpensItsScreen() throws Exception {
        Phone.subscribe(url("local.xml"));
        start();
        // Menu ids and expected screens pair up by index; MENU_ALL comes last, so come_from holds
        // its all-channels value afterwards.
        int[] items = { Const.MENU_ADD_URL, Const.MENU_DELETE, Const.MENU_EXPORT, Const.MENU_SETTINGS, Const.MENU_ALL };
        Class<?>[] screens = { SearchChannelAct4.class, MultiDeleteFeedAct.class, ExportOpmlAct.class,
                SettingsAct.class, Glance_Page_SwitchAct.class };
        for (int i = 0; i < items.length; i++) {
            // clickMenuItem returns true only when the activity handled the item.
            assertTrue(shadowOf(act).clickMenuItem(items[i]));
            assertEquals(screens[i].getName(), startedClass());
        }
        assertEquals(Const.FROM_ALL_CHANNEL, NewsReaderUtil.getSettingValue(act, "come_from"));
    }

    @Test
    public void noNetworkDialogOffersWirelessSettings() throws Exception {
        Phone.subscribe(url("local.xml"));
        start();
        // With the network off for this context, the refresh menu shows the failure dialog instead
        // of loading.
        Device.setNetwork(act, false);
        shadowOf(act).clickMenuItem(Const.MENU_REFRESH);
        AlertDialog network = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(act.getString(R.string.network_fail), shadowOf(network).getTitle().toString());
        network.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.idle();
        // The dialog's positive button opens the platform's wireless settings screen.
        assertEquals("com.android.settings.WirelessSettings", startedClass());
    }
}
