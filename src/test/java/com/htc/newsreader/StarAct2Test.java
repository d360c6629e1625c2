/*
 * Drives the launcher's Starred tab under Robolectric. Two RSS feeds are written into a temporary
 * folder, served over HTTP and subscribed. The tab is checked first with nothing starred and again
 * after every headline but one is starred. Tabs are switched through the static
 * TabSwitchAct.setTab, and the same act and list are asserted after coming back, so the tab
 * refreshes its content in place rather than swapping screens. Each list tap is followed into the
 * headlines screen it starts, through glance.
 */
package com.htc.newsreader;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.htc.roseclient.Headline;
import com.rosedata.search.FeedSearchServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Starred tab: the channels with starred headlines, "all" first; a tap opens them in the headlines screen. */
@RunWith(RobolectricTestRunner.class)
public class StarAct2Test {
    /**
     * Holds the feed files the server hands out; JUnit deletes the folder after the test.
     */
    @Rule
    public TemporaryFolder web = new TemporaryFolder();
    private FeedSearchServer server;
    private NewsManager news;

    /**
     * news is still null if the test failed before the engine was opened, hence the check before
     * release.
     */
    @After
    public void stop() {
        if (news != null)
            news.release();
        server.stop();
    }

    @Test
    public void starredChannels() throws Exception {
        // Serving starts as the test's first step, so the teardown can stop it.
        server = Phone.serve(web.getRoot());
        // Alpha gets two items and Beta one, three headlines in all; every count asserted below
        // rests on these numbers.
        Phone.write(web.getRoot(), "a.xml", Phone.rss("Alpha", "a",
                new String[] {"A one", "x", "Mon, 01 Jan 2024 10:00:00 GMT"},
                new String[] {"A two", "x", "Tue, 02 Jan 2024 10:00:00 GMT"}));
        Phone.write(web.getRoot(), "b.xml", Phone.rss("Beta", "b",
                new String[] {"B one", "x", "Mon, 01 Jan 2024 10:00:00 GMT"}));
        Phone.subscribe(server.getBaseUrl() + "/a.xml");
        // Beta's channel id is kept to match the extra sent when Beta's row is tapped.
        int beta = Phone.subscribe(server.getBaseUrl() + "/b.xml");

        ActivityController<TabSwitchAct> controller = Robolectric.buildActivity(TabSwitchAct.class).setup();
        TabSwitchAct tabs = controller.get();
        news = new NewsManager(RuntimeEnvironment.getApplication());
        // Waits until all three items are loaded, so the starring loop below finds every headline
        // it needs.
        Phone.waitFor(() -> news.getAllHeadlineNumber() == 3);

        // nothing starred yet: the empty text instead of the list
        TabSwitchAct.setTab(1);
        // The tab's screen runs inside the launcher's LocalActivityManager, so the current
        // activity is the StarAct2 being shown.
        StarAct2 act = (StarAct2) tabs.getLocalActivityManager().getCurrentActivity();
        ListView list = (ListView) act.findViewById(R.id.content_htclist);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, act.findViewById(R.id.news_common__gps__gps__no_content_layout).getVisibility());

        // star B one and A two (as the headlines screen does), come back to the tab
        TabSwitchAct.setTab(0);
        // Stars every headline except A one, leaving A two and B one: two starred, one per
        // channel.
        for (int i = 0; i < news.getHeadlineNumber(); i++) {
            Headline h = news.getHeadlineByPosition(i);
            if (!h.getTitle().equals("A one"))
                news.setHeadlineLock(h.getId(), true);
        }
        TabSwitchAct.setTab(1);
        assertEquals(View.GONE, act.findViewById(R.id.news_common__gps__gps__no_content_layout).getVisibility());
        assertEquals(3, list.getAdapter().getCount());
        // The first row sums both channels, 1 + 1 = 2 starred.
        assertEquals("All stories (2)", row(list, 0));
        assertEquals("Alpha (1)", row(list, 1));
        assertEquals("Beta (1)", row(list, 2));

        // tap "all": every starred headline; tap Beta: its starred headline
        list.performItemClick(null, 0, 0);
        assertEquals(2, glance(act).getAdapter().getCount());
        list.performItemClick(null, 2, 2);
        // peek leaves the intent queued, so glance below can still open it.
        Intent one = shadowOf(act).peekNextStartedActivity();
        // The FROM_ONE_LOCK extra carries the channel id; -1 would mean the extra is absent.
        assertEquals(beta, one.getIntExtra(Const.FROM_ONE_LOCK, -1));
        ListView headlines = glance(act);
        assertEquals(1, headlines.getAdapter().getCount());
        assertEquals("B one", ((Headline) headlines.getAdapter().getItem(0)).getTitle());
        controller.pause().stop().destroy();
    }

    /** Opens the headlines screen the tab started; its list once loaded. */
    private static ListView glance(StarAct2 act) throws Exception {
        // getNextStartedActivity removes the intent from the queue, so each call handles exactly
        // one tap.
        Intent intent = shadowOf(act).getNextStartedActivity();
        assertEquals(Glance_Page_SwitchAct.class.getName(), intent.getComponent().getClassName());
        ActivityController<Glance_Page_SwitchAct> c = Robolectric.buildActivity(Glance_Page_SwitchAct.class, intent).setup();
        ListView list = (ListView) c.get().findViewById(R.id.news_common__glance_view__listview);
        // Loading happens off the main thread, so this polls until the adapter is set and
        // non-empty; the caller reads it after the activity is destroyed.
        Phone.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        c.pause().stop().destroy();
        return list;
    }

    private static String row(ListView list, int position) {
        // The row is inflated fresh, with no recycled view, and its name and counter texts are
        // joined with no separator, so together they must read like "Beta (1)".
        ViewGroup v = (ViewGroup) list.getAdapter().getView(position, null, list);
        return ((TextView) v.findViewById(R.id.item_name)).getText().toString()
                + ((TextView) v.findViewById(R.id.item_counter)).getText().toString();
    }
}
