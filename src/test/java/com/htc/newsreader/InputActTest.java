/*
 * Drives InputAct under Robolectric, starting it with an intent whose chargeWord extra picks a
 * mode, and checks the title, prompt, hint and done label each mode shows, how the done button
 * follows the typed text, and what a click on done hands back. start builds and runs the activity,
 * mode builds the intent, and text reads any TextView by id. Each test tears its controllers down
 * with pause, stop and destroy before it ends. The URL test reads the static fields
 * SubscribeAct.feedURL and SubscribeAct.isAddingURL after the click. The export test serves a
 * local feed, subscribes it through Phone and writes into NewsReaderUtil.PATH_TO_EXPORT.
 */
package com.htc.newsreader;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.rosedata.search.FeedSearchServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static com.htc.newsreader.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The text entry screen in each of the modes its callers start it in. */
@RunWith(RobolectricTestRunner.class)
public class InputActTest {
    /**
     * Gives each test a fresh folder that is deleted after it; the export test serves its feed
     * from one.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * setup() runs the activity through create, start, resume and visible, so its views and their
     * listeners exist before a test touches them.
     */
    private static ActivityController<InputAct> start(Intent intent) {
        return Robolectric.buildActivity(InputAct.class, intent).setup();
    }

    /**
     * The explicit class name points the intent at InputAct in the app's package; chargeWord is
     * the only extra set here.
     */
    private static Intent mode(int chargeWord) {
        return new Intent().setClassName("com.htc.newsreader", InputAct.class.getName())
                .putExtra("chargeWord", chargeWord);
    }

    /**
     * The id must name a TextView; a missing view gives null and the test fails with a
     * NullPointerException.
     */
    private static String text(InputAct act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    @Test
    public void eachModeTitleHintAndButton() {
        // chargeWord, title, prompt, hint (0: none), done label
        int[][] modes = {
            {102, R.string.add_a_keyword, R.string.key_in_keyword, 0, R.string.add},
            {104, R.string.search_more, R.string.key_in_search_more, R.string.search_hint, R.string.search},
            {105, R.string.add_new_feed, R.string.key_in_search_more, R.string.search_hint, R.string.search},
            {106, R.string.add_new_feed, R.string.key_in_search_more, R.string.search_hint, R.string.search},
            {107, R.string.add_new_feed, R.string.url, 0, R.string.add},
            {109, R.string.enter_opml_file_name, R.string.opml_file_name, 0, R.string.export},
            {110, R.string.add_google_news_feed, R.string.key_in_search_more, R.string.search_hint, R.string.add},
        };
        // Each row gets its own activity, destroyed at the end of the loop body, so one mode's
        // typed text cannot carry into the next.
        for (int[] m : modes) {
            ActivityController<InputAct> c = start(mode(m[0]));
            InputAct act = c.get();
            EditText edit = (EditText) act.findViewById(R.id.edit_input);
            Button done = (Button) act.findViewById(34406434);
            String at = "mode " + m[0];
            assertEquals(at, act.getString(m[1]), text(act, 34406833));
            assertEquals(at, act.getString(m[2]), text(act, R.id.text_notification));
            // A 0 in the hint column means the field must have no hint at all, so both sides are
            // compared as null rather than as empty strings.
            assertEquals(at, m[3] == 0 ? null : act.getString(m[3]), edit.getHint() == null ? null : edit.getHint().toString());
            assertEquals(at, act.getString(m[4]), done.getText().toString());
            assertFalse(at, done.isEnabled());
            // Three spaces must leave done disabled, just as the empty field does.
            edit.setText("   ");
            assertFalse(at, done.isEnabled());
            // Mode 107 only accepts an address (see urlNeedsHttpOrFeedAndMore), so it gets one.
            // The other modes get words with trailing spaces, which must still enable done.
            edit.setText(m[0] == 107 ? "http://example.com/rss" : "mars rover  ");
            assertTrue(at, done.isEnabled());
            if (m[0] == 102) {
                // the keyword goes back to AddKeyWordAct without its trailing spaces
                done.performClick();
                assertEquals(101, shadowOf(act).getResultCode());
                assertEquals("mars rover", shadowOf(act).getResultIntent().getStringExtra("addKeyword"));
            }
            // Fully destroyed before the next row builds a new InputAct.
            c.pause().stop().destroy();
        }
    }

    @Test
    public void urlNeedsHttpOrFeedAndMore() {
        ActivityController<InputAct> c = start(mode(107));
        EditText edit = (EditText) c.get().findViewById(R.id.edit_input);
        Button done = (Button) c.get().findViewById(34406434);
        assertEquals("http://", edit.getText().toString());
        assertFalse(done.isEnabled());
        edit.setText("feed://example.com/rss");
        assertTrue(done.isEnabled());
        edit.setText("ftp://example.com/rss");
        assertFalse(done.isEnabled());
        // The trailing space must be trimmed before the address reaches SubscribeAct.feedURL.
        // Result code 101 must also be set.
        edit.setText("http://example.com/rss ");
        done.performClick();
        assertEquals("http://example.com/rss", SubscribeAct.feedURL);
        assertTrue(SubscribeAct.isAddingURL);
        assertEquals(101, shadowOf(c.get()).getResultCode());
        c.pause().stop().destroy();
    }

    @Test
    public void exportFileNameWarnsThenExports() throws Exception {
        // Builds a subscribed channel, whose id goes in export_id, and an old.opml in the export
        // folder, so that the name-taken branch can be reached.
        File folder = tmp.newFolder();
        Phone.write(folder, "feed.xml", Phone.rss("Local News", "local", new String[] {"One", "first", "Mon, 01 Jan 2024 10:00:00 GMT"}));
        FeedSearchServer web = Phone.serve(folder);
        int cid = Phone.subscribe(web.getBaseUrl() + "/feed.xml");
        File dir = new File(NewsReaderUtil.PATH_TO_EXPORT);
        // The export folder may not exist yet in a fresh environment, and writing old.opml would
        // fail without it.
        dir.mkdirs();
        Files.write(new File(dir, "old.opml").toPath(), "<opml/>".getBytes(StandardCharsets.UTF_8));

        ActivityController<InputAct> c = start(mode(109).putExtra("export_id", new int[] {cid}));
        InputAct act = c.get();
        EditText edit = (EditText) act.findViewById(R.id.edit_input);
        Button done = (Button) act.findViewById(34406434);
        // Each of the nine characters in this string must bring the incorrect-file-name dialog.
        // Each dialog is dismissed, so the next getLatestAlertDialog returns the new one.
        for (char bad : "\\/:*?\"<>|".toCharArray()) {
            edit.setText("my" + bad + "news");
            done.performClick();
            AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("" + bad, act.getString(R.string.incorrect_file_name), shadowOf(warning).getMessage().toString());
            warning.dismiss();
        }
        // "old" clashes with old.opml, because ".opml" is added to the typed name (as "my
        // news.opml" shows later). The activity must stay open so the name can be retyped.
        edit.setText("old");
        done.performClick();
        assertEquals(act.getString(R.string.file_name_exist),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(act.isFinishing());

        edit.setText("my news  ");
        done.performClick();
        File exported = new File(dir, "my news.opml");
        // The export completes some time after the click, so waitFor runs the main looper until an
        // activity start is recorded. That start must be TabSwitchAct, and the written file must
        // hold the feed's URL.
        waitFor(() -> shadowOf(act).peekNextStartedActivity() != null);
        Intent back = shadowOf(act).getNextStartedActivity();
        assertEquals(TabSwitchAct.class.getName(), back.getComponent().getClassName());
        assertTrue(new String(Files.readAllBytes(exported.toPath()), StandardCharsets.UTF_8).contains(web.getBaseUrl() + "/feed.xml"));
        c.pause().stop().destroy();
        web.stop();
    }
}
