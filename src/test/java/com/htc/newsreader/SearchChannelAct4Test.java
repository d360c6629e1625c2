/*
 * Drives SearchChannelAct4, opened from SubscribeAct's add menu, against three RSS feeds served
 * from a temporary folder. It covers the catalog taken from Device.customizationFeeds, word
 * searches, news search, adding by URL, the thirty-feed limit and a failed add. @Before writes the
 * feeds, fills the catalog, makes a NewsManager and starts SubscribeAct, then waits until the
 * settings, the one channel and the headline counts are in. @After tears down the add screen if it
 * is still alive, then Subscriptions, the NewsManager and the server. openAdd, openHeader and
 * input move through the screens one at a time, pause the screen behind, and hand InputAct's
 * result back by hand. backToSubscriptions checks the new row once the add screen has finished.
 */
package com.htc.newsreader;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import static com.htc.newsreader.Phone.idle;
import static com.htc.newsreader.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Add subscription: Subscriptions' add menu, the catalog, search by words, news search, add by URL. */
@RunWith(RobolectricTestRunner.class)
public class SearchChannelAct4Test {
    /**
     * One date serves every item, since the tests only count and name items.
     */
    private static final String DATE = "Mon, 01 Jan 2024 10:00:00 GMT";
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private FeedSearchServer web;
    private ActivityController<SubscribeAct> subscribe;
    private ListView channels;
    private ActivityController<SearchChannelAct4> add;
    private NewsManager news;

    @Before
    public void start() throws Exception {
        File folder = tmp.newFolder();
        Phone.write(folder, "world.xml", Phone.rss("World Report", "daily news",
                new String[] {"Summit ends", "leaders meet", DATE}));
        Phone.write(folder, "cars.xml", Phone.rss("Car Weekly", "motoring news",
                new String[] {"New coupe", "fast", DATE}, new String[] {"Old van", "slow", DATE}));
        Phone.write(folder, "phones.xml", Phone.rss("Phone Talk", "handsets", new String[] {"Flip", "folds", DATE}));
        web = Phone.serve(folder);
        // the catalog: the device's customization, read by NewsManager as SearchChannelAct4's message 30 does
        Device.customizationFeeds.add(feed("News", "World Report", "world.xml"));
        // "mobile device" is listed as the group "Mobile Devices", and the two "News" feeds share
        // a group, as catalogGroupedTickAndAdd checks.
        Device.customizationFeeds.add(feed("mobile device", "Phone Talk", "phones.xml"));
        Device.customizationFeeds.add(feed("News", "Car Weekly", "cars.xml"));
        // made before the screen: a NewsManager made later drops the screen's listener
        news = new NewsManager(RuntimeEnvironment.getApplication());
        subscribe = Robolectric.buildActivity(SubscribeAct.class).setup();
        channels = (ListView) subscribe.get().findViewById(R.id.content_htclist);
        // the screen has its settings, its channels and its counts, as when the user taps its menu
        waitFor(() -> "0".equals(NewsReaderUtil.getSettingValue(subscribe.get(), "server"))
                && channels.getAdapter().getCount() == 1 && !SubscribeAct.isLoadingHeadlineCount
                && !NewsManager.isLoadAllHeadlineTaskRunning);
        // The test stops here unless loadCustomizePreinstall reports true for the catalog just
        // filled.
        assertTrue(news.loadCustomizePreinstall());
    }

    @After
    public void stop() {
        // the app's NewsManager keeps its channels in static fields until its last user is released
        if (add != null && !add.get().isDestroyed())
            add.pause().stop().destroy();
        subscribe.pause().stop().destroy();
        news.release();
        web.stop();
    }

    private Bundle feed(String category, String name, String file) {
        Bundle b = new Bundle();
        b.putString("category", category);
        b.putString("channel", name);
        // The URL comes from the running server's base URL, so feed can only be called after
        // Phone.serve.
        b.putString("url", web.getBaseUrl() + "/" + file);
        return b;
    }

    /** Subscriptions' menu: add, as the user opens it. */
    private SearchChannelAct4 openAdd() {
        // clickMenuItem only records the started intent. The screen is built from that intent
        // while Subscriptions is paused, as a real switch would do.
        shadowOf(subscribe.get()).clickMenuItem(Const.MENU_ADD_URL);
        Intent intent = shadowOf(subscribe.get()).getNextStartedActivity();
        subscribe.pause();
        add = Robolectric.buildActivity(SearchChannelAct4.class, intent).setup();
        // Runs whatever the new screen posted to the main looper during setup before a test looks
        // at it.
        idle();
        return add.get();
    }

    /** Opens the add screen and taps header row n (0 search, 1 news search, 2 URL). */
    private SearchChannelAct4 openHeader(int n) {
        SearchChannelAct4 act = openAdd();
        ExpandableListView catalog = (ExpandableListView) act.findViewById(R.id.preinstall_htclist);
        // The header rows come first in the expandable list, so the view at index n is clicked
        // with position and id n.
        catalog.performItemClick(catalog.getChildAt(n), n, n);
        return act;
    }

    /** The InputAct the screen started, typed into and done; the result goes back to the screen. */
    private void input(String text, boolean waitForFinish) throws Exception {
        // The started intent is kept, because receiveResult needs it to match the request.
        Intent intent = shadowOf(add.get()).getNextStartedActivity();
        ActivityController<InputAct> in = Robolectric.buildActivity(InputAct.class, intent).setup();
        ((EditText) in.get().findViewById(R.id.edit_input)).setText(text);
        in.get().findViewById(34406434).performClick();
        // waitForFinish runs the looper for callers whose InputAct finishes some time after the
        // click rather than during it.
        if (waitForFinish)
            waitFor(() -> in.get().isFinishing());
        assertTrue(in.get().isFinishing());
        in.pause();
        // The result is delivered while InputAct is paused but not yet destroyed. pause and resume
        // on the add screen then give it the lifecycle it has on coming back to front.
        shadowOf(add.get()).receiveResult(intent, shadowOf(in.get()).getResultCode(), shadowOf(in.get()).getResultIntent());
        add.pause().resume();
        in.stop().destroy();
    }

    /** Back on Subscriptions after the add screen closed: the channel named is listed with its count. */
    private void backToSubscriptions(String name, String count) throws Exception {
        // count is the counter text, leading space included; for example, Car Weekly's two items
        // read " (2)". The channel that was already there stays at row 0, so the new one must be
        // row 1.
        assertTrue(add.get().isFinishing());
        add.pause().stop().destroy();
        subscribe.resume();
        waitFor(() -> channels.getAdapter().getCount() == 2 && count.equals(text(channels, 1, R.id.item_counter)));
        assertEquals(name, text(channels, 1, R.id.item_name));
    }

    @Test
    public void catalogGroupedTickAndAdd() throws Exception {
        SearchChannelAct4 act = openAdd();
        ExpandableListView list = (ExpandableListView) act.findViewById(R.id.preinstall_htclist);
        ExpandableListAdapter catalog = list.getExpandableListAdapter();
        // World Report and Car Weekly share "News", and Phone Talk alone forms the second group.
        assertEquals(2, catalog.getGroupCount());
        assertEquals("News", group(list, 0));
        assertEquals("Mobile Devices", group(list, 1));
        assertEquals(2, catalog.getChildrenCount(0));
        TextView done = (TextView) act.findViewById(R.id.btndone);
        assertFalse(done.isEnabled());
        // Child 1 of "News" is Car Weekly. Ticking it enables done, labelled with the add string
        // and "(1)".
        clickChild(list, 0, 1);
        assertEquals("Car Weekly", ((TextView) childRow(list, 0, 1).findViewById(R.id.item_name)).getText().toString());
        assertEquals(act.getString(R.string.add) + " (1)", done.getText().toString());
        done.performClick();
        backToSubscriptions("Car Weekly", " (2)");
    }

    @Test
    public void moreThanThirtyFeedsShowsTheLimit() throws Exception {
        // Thirty channels are added straight through the engine, without the screen; their URLs
        // have no file behind them.
        for (int i = 0; i < 30; i++)
            news.addChannelInternal("Feed " + i, web.getBaseUrl() + "/f" + i + ".xml", "", false);
        waitFor(() -> news.getChannelNumber() == 30);
        SearchChannelAct4 act = openAdd();
        clickChild((ExpandableListView) act.findViewById(R.id.preinstall_htclist), 0, 0);
        AlertDialog limit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(act.getString(R.string.max_alert), shadowOf(limit).getMessage().toString());
        // The positive button must lead to MultiDeleteFeedAct, and done stays disabled because the
        // tick was refused.
        limit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(MultiDeleteFeedAct.class.getName(),
                shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        assertFalse(act.findViewById(R.id.btndone).isEnabled());
    }

    /** Searches "news " from header row 0; returns the result list, its two results in. */
    private ListView searchNews() throws Exception {
        // "news" occurs in the descriptions of World Report and Car Weekly only, so two results
        // are expected; the trailing space must not matter.
        openHeader(0);
        input("news ", false);
        ListView results = (ListView) add.get().findViewById(R.id.search_htclist);
        waitFor(() -> SearchChannelAct4.isSearchFinished && results.getAdapter().getCount() == 2);
        return results;
    }

    @Test
    public void searchByWordsFromHeaderAndMenu() throws Exception {
        ListView results = searchNews();
        SearchChannelAct4 act = add.get();
        assertEquals(View.VISIBLE, results.getVisibility());

        // This menu item starts another InputAct. Its words must replace the earlier two results
        // rather than add to them, as the count of 1 below checks.
        shadowOf(act).clickMenuItem(107);
        input("talk", false);
        waitFor(() -> SearchChannelAct4.isSearchFinished && results.getAdapter().getCount() == 1
                && "Phone Talk".equals(text(results, 0, R.id.item_name)));
        // row needs the result row to be on screen, since the click goes to the view that is
        // shown.
        results.performItemClick(row(results, 0), 0, 0);
        act.findViewById(R.id.btndone).performClick();
        backToSubscriptions("Phone Talk", " (1)");
    }

    @Test
    public void aNewMenuSearchListsOnlyItsOwnResults() throws Exception {
        ListView results = searchNews();
        // the words of a menu search come back from InputAct 106; results arrive on the engine's thread
        add.get().onActivityResult(106, 101, new Intent().putExtra("search_more", "talk"));
        // waitOnWorkers never runs the main looper, so the count can only reach 1 if the new
        // results land without main-looper messages.
        Phone.waitOnWorkers(() -> results.getAdapter().getCount() == 1);
        assertEquals("Phone Talk", ((SearchFeedResultItem) results.getAdapter().getItem(0)).getSite());
    }

    @Test
    public void aFailedAddStaysForItsDialog() throws Exception {
        SearchChannelAct4 act = openAdd();
        // The add goes through the test's own NewsManager, and the file does not exist. The open
        // screen must show the error dialog and stay until its negative button is pressed.
        news.addChannel(web.getBaseUrl() + "/nothing.xml");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(act.getString(R.string.add_channel_error), shadowOf(error).getMessage().toString());
        assertTrue(error.isShowing());
        assertFalse(act.isFinishing());
        error.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(act.isFinishing());
    }

    @Test
    public void newsSearchSubscribesTheFirstResult() throws Exception {
        openHeader(1);
        // News search subscribes a channel named "News: summit" that holds the one matching item,
        // Summit ends.
        input("summit", true);
        backToSubscriptions("News: summit", " (1)");
    }

    @Test
    public void addByUrl() throws Exception {
        SearchChannelAct4 act = openHeader(2);
        input(web.getBaseUrl() + "/cars.xml", false);
        backToSubscriptions("Car Weekly", " (2)");

        // a URL that gives no feed: the add-error dialog on Subscriptions
        act = openHeader(2);
        input(web.getBaseUrl() + "/nothing.xml", false);
        // The add screen is torn down without a finish check. The add-error dialog must then
        // appear on Subscriptions once it is resumed.
        add.pause().stop().destroy();
        subscribe.resume();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(act.getString(R.string.add_channel_error),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    private static String group(ExpandableListView list, int g) {
        View v = list.getExpandableListAdapter().getGroupView(g, false, null, list);
        return ((TextView) v.findViewById(R.id.add_feeds_view__group_layer__category_name)).getText().toString();
    }

    private static View childRow(ExpandableListView list, int g, int c) {
        // Expanding the group and idling lay out its child rows before the flat position is turned
        // into an on-screen row.
        list.expandGroup(g);
        idle();
        return row(list, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)));
    }

    private static void clickChild(ExpandableListView list, int g, int c) {
        View v = childRow(list, g, c);
        // The flat position comes from the packed group and child pair; the id passed is 0.
        list.performItemClick(v, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), 0);
        idle();
    }

    /** The row on screen at a list position. */
    private static View row(AbsListView list, int position) {
        // getChildAt counts from the first visible row. A null means the row is scrolled off, and
        // the assertion names the position that was asked for.
        View v = list.getChildAt(position - list.getFirstVisiblePosition());
        assertTrue("row " + position + " on screen", v != null);
        return v;
    }

    private static String text(ListView list, int position, int id) {
        // The row is built from the adapter, so it need not be on screen.
        View v = list.getAdapter().getView(position, null, list);
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
