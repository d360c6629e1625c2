/*
 * Checks the starred-headlines screen started on its own. One feed of three items is served and
 * subscribed, a NewsManager loads it the way the launcher's tabs would, and two headlines are
 * starred before StarAct starts. The title count, the empty text and the list are then checked as
 * each row's star button unstars a headline, until none are left.
 */
package com.htc.newsreader;

import android.view.View;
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
import static org.junit.Assert.assertFalse;

/** StarAct (started by nothing): the starred headlines; the star of a row unstars it through LockClickListener. */
@RunWith(RobolectricTestRunner.class)
public class StarActTest {
    @Rule
    public TemporaryFolder web = new TemporaryFolder();
    private FeedSearchServer server;
    private NewsManager news;

    @After
    public void stop() {
        news.release();
        server.stop();
    }

    @Test
    public void starredHeadlines() throws Exception {
        server = Phone.serve(web.getRoot());
        Phone.write(web.getRoot(), "a.xml", Phone.rss("Alpha", "a",
                new String[] {"One", "first", "Mon, 01 Jan 2024 10:00:00 GMT"},
                new String[] {"Two", "second", "Tue, 02 Jan 2024 10:00:00 GMT"},
                new String[] {"Three", "third", "Wed, 03 Jan 2024 10:00:00 GMT"}));
        Phone.subscribe(server.getBaseUrl() + "/a.xml");
        // what the launcher's tabs do underneath: settings checked, headlines loaded; two starred
        news = new NewsManager(RuntimeEnvironment.getApplication());
        // Settings, channels and headlines are requested in the order the tabs request them; the
        // calls return before the work is done, hence the wait.
        news.checkSettings();
        news.getAllChannel();
        news.getAllHeadlineList();
        Phone.waitFor(() -> news.getHeadlineNumber() == 3); // the engine's tasks run in order: settings first
        // Stars One and Three and skips Two, so two starred rows are expected.
        for (int i = 0; i < 3; i++) {
            Headline h = news.getHeadlineByPosition(i);
            if (!h.getTitle().equals("Two"))
                news.setHeadlineLock(h.getId(), true);
        }

        ActivityController<StarAct> c = Robolectric.buildActivity(StarAct.class).setup();
        StarAct act = c.get();
        ListView list = (ListView) act.findViewById(R.id.content_exit_htclist);
        TextView title = (TextView) act.findViewById(R.id.titlename);
        // The title carries the starred count in parentheses.
        assertEquals("Starred (2)", title.getText().toString());
        assertEquals(View.GONE, act.findViewById(R.id.no_content_text).getVisibility());
        assertEquals(2, list.getAdapter().getCount());
        // The first row is inflated once and its title kept, so after unstarring, the new first
        // row can be shown to be a different headline.
        View row = list.getAdapter().getView(0, null, list);
        String first = ((TextView) row.findViewById(R.id.title)).getText().toString();

        // the row's star: unstarred, the list and the count follow
        row.findViewById(R.id.star).performClick();
        // Lets the unstar and the list refresh finish on the main looper before the asserts.
        Phone.idle();
        assertEquals("Starred (1)", title.getText().toString());
        assertEquals(1, list.getAdapter().getCount());
        // The engine's own counter agrees with the screen: 2 - 1 = 1.
        assertEquals(1, news.getAllLockedHeadlineCounter());
        assertFalse(first.equals(((Headline) list.getAdapter().getItem(0)).getTitle()));
        // A fresh view of the remaining row is taken, because the earlier view belongs to the
        // headline just removed.
        list.getAdapter().getView(0, null, list).findViewById(R.id.star).performClick();
        Phone.idle();
        assertEquals("Starred (0)", title.getText().toString());
        assertEquals(View.VISIBLE, act.findViewById(R.id.no_content_text).getVisibility());
        c.pause().stop().destroy();
    }
}
