/*
 * Walks the Keywords tab end to end against a served RSS feed. It adds keywords through InputAct
 * results, checks the match counts, restarts everything, opens one keyword's headlines, and
 * deletes a keyword through DeleteKeyWordAct. The fields hold the server, a NewsManager and the
 * TabSwitchAct controller, so the @After method can release whatever is still open. start, input
 * and add drive one screen at a time: they pause the tabs while another activity is up and resume
 * them afterwards. row and tick read and click list rows through views built from the adapter.
 */
package com.htc.newsreader;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Keywords tab: add through InputAct 102, counts over titles and descriptions, kept over a restart, deleted in DeleteKeyWordAct. */
@RunWith(RobolectricTestRunner.class)
public class KeywordsTest {
    /**
     * The folder's root is served over HTTP, and the feed file is written into it.
     */
    @Rule
    public TemporaryFolder web = new TemporaryFolder();
    private FeedSearchServer server;
    private NewsManager news;
    private ActivityController<TabSwitchAct> tabs;

    /**
     * tabs is set to null during the restart, so this check keeps an already destroyed controller
     * from being torn down twice.
     */
    @After
    public void stop() {
        if (tabs != null)
            tabs.pause().stop().destroy();
        if (news != null)
            news.release();
        server.stop();
    }

    @Test
    public void addCountRestartDelete() throws Exception {
        server = Phone.serve(web.getRoot());
        // With three items, "mars" appears in the first title and, in capitals, in the second
        // description. "venus" appears only in the second description, so the expected counts are
        // 2 and 1.
        Phone.write(web.getRoot(), "a.xml", Phone.rss("Space", "s",
                new String[] {"Mars landing", "x", "Mon, 01 Jan 2024 10:00:00 GMT"},
                new String[] {"Moon", "dust from MARS and Venus", "Tue, 02 Jan 2024 10:00:00 GMT"},
                new String[] {"Sun", "hot", "Wed, 03 Jan 2024 10:00:00 GMT"}));
        Phone.subscribe(server.getBaseUrl() + "/a.xml");

        // Zero keywords are expected before any are added.
        AddKeyWordAct act = start(0);
        // a blank keyword cannot be added; "mars " is added as "mars" and matches a title and a description
        ActivityController<InputAct> blank = input(act, "  ");
        assertFalse(blank.get().btn_done.isEnabled());
        blank.get().btn_cancel.performClick();
        blank.pause().stop().destroy();
        // input paused the tabs while InputAct was up, so they are resumed after it is cancelled.
        tabs.resume();
        add(act, "mars ");
        add(act, "venus");
        ListView list = (ListView) act.findViewById(R.id.content_htclist);
        // Row 0 is the header that opens InputAct, so two keywords make three rows.
        assertEquals(3, list.getAdapter().getCount());
        // The count ignores case: "Mars" in a title and "MARS" in a description both count.
        assertEquals("mars (2)", row(list, 1));
        assertEquals("venus (1)", row(list, 2));

        // restart: everything released, the keywords come back from the settings provider
        tabs.pause().stop().destroy();
        tabs = null;
        news.release();
        // The tabs are destroyed and the test's own NewsManager is released, so the reference
        // count must reach zero. Only then does start(2) rebuild the app's state from stored data.
        assertEquals(0, NewsManager.getReferenceCount());
        // start waits until both stored keywords have been read back.
        act = start(2);
        list = (ListView) act.findViewById(R.id.content_htclist);
        assertEquals("mars (2)", row(list, 1));

        // tap a keyword: its headlines
        list.performItemClick(null, 1, 1);
        tabs.pause();
        ActivityController<Glance_Page_SwitchAct> g = Robolectric.buildActivity(Glance_Page_SwitchAct.class,
                shadowOf(act).getNextStartedActivity()).setup();
        ListView headlines = (ListView) g.get().findViewById(R.id.news_common__glance_view__listview);
        Phone.waitFor(() -> headlines.getAdapter() != null && headlines.getAdapter().getCount() == 2);
        g.pause().stop().destroy();
        tabs.resume();

        // menu delete: tick, deselect all, select all, untick venus, delete
        shadowOf(act).clickMenuItem(Const.MENU_DELETE);
        Intent intent = shadowOf(act).getNextStartedActivity();
        assertEquals(DeleteKeyWordAct.class.getName(), intent.getComponent().getClassName());
        tabs.pause();
        ActivityController<DeleteKeyWordAct> c = Robolectric.buildActivity(DeleteKeyWordAct.class, intent).setup();
        DeleteKeyWordAct delete = c.get();
        ListView ticks = (ListView) delete.findViewById(R.id.add_delete_htclist);
        Button done = (Button) delete.findViewById(R.id.alert_button_left);
        tick(ticks, 0);
        assertEquals(delete.getString(R.string.done) + " (1)", done.getText().toString());
        shadowOf(delete).clickMenuItem(423113902);
        // With nothing ticked, done is disabled rather than showing a count of zero.
        assertFalse(done.isEnabled());
        shadowOf(delete).clickMenuItem(423113901);
        assertEquals(delete.getString(R.string.done) + " (2)", done.getText().toString());
        // Unticking row 1 leaves only row 0 marked. After done, only venus is left, beside the
        // header.
        tick(ticks, 1);
        done.performClick();
        assertTrue(delete.isFinishing());
        c.pause().stop().destroy();
        tabs.resume();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("venus (1)", row(list, 1));
    }

    /** Starts the launcher, waits for the headlines and the given number of keywords, opens the Keywords tab. */
    private AddKeyWordAct start(int keywords) throws Exception {
        // The Keywords screen is reached through the launcher, so the tab activity is built first.
        tabs = Robolectric.buildActivity(TabSwitchAct.class).setup();
        news = new NewsManager(RuntimeEnvironment.getApplication());
        // Three headlines means every item of the served feed is loaded. The keyword count guards
        // against reading the list before the stored keywords arrive.
        Phone.waitFor(() -> news.getAllHeadlineNumber() == 3 && news.getAllKeyword().size() == keywords);
        // setTab is static; after it, the Keywords screen is the current activity of the tabs'
        // LocalActivityManager.
        TabSwitchAct.setTab(2);
        return (AddKeyWordAct) tabs.get().getLocalActivityManager().getCurrentActivity();
    }

    /** Taps the header: InputAct 102 opens with the text typed. */
    private ActivityController<InputAct> input(AddKeyWordAct act, String text) {
        ListView list = (ListView) act.findViewById(R.id.content_htclist);
        // Clicking the header row records an InputAct start; the test builds that activity from
        // the recorded intent.
        list.performItemClick(null, 0, 0);
        Intent intent = shadowOf(act).getNextStartedActivity();
        tabs.pause();
        ActivityController<InputAct> input = Robolectric.buildActivity(InputAct.class, intent).setup();
        ((EditText) input.get().findViewById(R.id.edit_input)).setText(text);
        return input;
    }

    private void add(AddKeyWordAct act, String keyword) {
        ActivityController<InputAct> c = input(act, keyword);
        InputAct input = c.get();
        input.btn_done.performClick();
        assertTrue(input.isFinishing());
        // Robolectric does not route the result back by itself. The test passes InputAct's result
        // code and data to the keyword screen, together with the intent it started for result, so
        // the matching request is found.
        shadowOf(act).receiveResult(shadowOf(act).getNextStartedActivityForResult().intent,
                shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
        c.pause().stop().destroy();
        tabs.resume();
    }

    private static void tick(ListView list, int position) {
        // A freshly built row view is passed, with position and id both set to the row number, so
        // the click handler gets a real row.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static String row(ListView list, int position) {
        // Builds the row from the adapter, so it works for rows that are not on screen.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.item_name)).getText().toString();
    }
}
