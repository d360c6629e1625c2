/*
 * Runs the Subscriptions screen's export and multi-delete lists end to end under Robolectric.
 * Setup serves three RSS files from a temporary folder, subscribes to each through Phone and opens
 * SubscribeAct. Each test picks a menu item and builds the started activity from the captured
 * intent. It then clicks rows and buttons and checks the labels and the result in the engine.
 * Teardown destroys SubscribeAct, stops the server and checks that NewsManager's reference count
 * is back to 0. So every activity a test builds is destroyed inside that test.
 */
package com.htc.newsreader;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.htc.roseclient.Channel;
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

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Subscriptions menu's feed lists: export (tick channels, name the file in InputAct 109, the
 * engine writes the OPML) and delete feeds (tick, select / deselect all, delete; the screen closes
 * after the last delete).
 */
@RunWith(RobolectricTestRunner.class)
public class FeedListsTest {
    @Rule
    public TemporaryFolder web = new TemporaryFolder();
    private FeedSearchServer server;
    private ActivityController<SubscribeAct> subscriptions;

    @Before
    public void subscribeThree() throws Exception {
        // The server has to be running before addFeed, which builds each subscription URL from its
        // base URL.
        server = Phone.serve(web.getRoot());
        for (String name : new String[] {"Alpha", "Beta", "Gamma"})
            addFeed(name);
        subscriptions = Robolectric.buildActivity(SubscribeAct.class).setup();
        ListView feeds = (ListView) subscriptions.get().findViewById(R.id.content_htclist);
        // SubscribeAct shows four rows for the three feeds, while the export and delete lists
        // below show three. The rows appear after setup, so the test waits for the count.
        Phone.waitFor(() -> feeds.getAdapter().getCount() == 4);
    }

    @After
    public void stop() {
        // pick left SubscribeAct paused, so stop follows directly; a test that resumed it has
        // already paused it again through its second pick.
        subscriptions.stop().destroy();
        server.stop();
        // every screen let go of the engine
        assertEquals(0, NewsManager.getReferenceCount());
    }

    private void addFeed(String name) throws Exception {
        // Each feed has a single item named after the feed, so the feed names stay distinct and
        // each name identifies one row.
        Phone.write(web.getRoot(), name + ".xml", Phone.rss(name, "d", new String[] {name + " news", "x", "Mon, 01 Jan 2024 10:00:00 GMT"}));
        Phone.subscribe(server.getBaseUrl() + "/" + name + ".xml");
    }

    /** Picks the Subscriptions menu item; returns the intent of the screen it starts. */
    private Intent pick(int menuId) {
        // The click is captured rather than run: the next started intent is taken from the shadow,
        // and the test builds that activity itself.
        shadowOf(subscriptions.get()).clickMenuItem(menuId);
        Intent intent = shadowOf(subscriptions.get()).getNextStartedActivity();
        // Pausing imitates SubscribeAct leaving the foreground, so a test that picks twice resumes
        // it first, as ticksClearWhenAFeedIsAddedMeanwhile does.
        subscriptions.pause();
        return intent;
    }

    @Test
    public void exportTicked() throws Exception {
        Intent intent = pick(Const.MENU_EXPORT);
        ActivityController<ExportOpmlAct> c = Robolectric.buildActivity(ExportOpmlAct.class, intent).setup();
        ExportOpmlAct act = c.get();
        ListView list = (ListView) act.findViewById(R.id.add_delete_htclist);
        Button export = (Button) act.findViewById(R.id.right_Button);
        // The export list fills after setup, so the test waits for three rows; with nothing ticked
        // the button starts disabled.
        Phone.waitFor(() -> list.getAdapter().getCount() == 3);
        assertFalse(export.isEnabled());
        for (int i = 0; i < 3; i++) {
            // Here the adapter's items are compared with a plain name string, while the delete
            // list's items are Channel objects (see tick). Alpha and Gamma end up ticked.
            if (!list.getAdapter().getItem(i).equals("Beta"))
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        }
        // The button label carries the number of ticked rows in parentheses.
        assertEquals(act.getString(R.string.export) + " (2)", export.getText().toString());
        export.performClick();
        intent = shadowOf(act).getNextStartedActivity();
        // Clicking export starts InputAct with 109 under Const.CHARGEWORD.
        assertEquals(109, intent.getIntExtra(Const.CHARGEWORD, 0));
        c.pause();

        ActivityController<InputAct> in = Robolectric.buildActivity(InputAct.class, intent).setup();
        InputAct input = in.get();
        EditText name = (EditText) input.findViewById(R.id.edit_input);
        // a forbidden character: a warning, nothing written
        name.setText("my:feeds");
        input.btn_done.performClick();
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(input.getString(R.string.incorrect_file_name), shadowOf(warning).getMessage().toString());
        // Dismissing the warning leaves InputAct open for a second name.
        warning.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        File file = new File(NewsReaderUtil.PATH_TO_EXPORT, "my feeds.opml");
        // Deleted first, so the read below sees only what this export wrote. The name typed next
        // ends in a space, yet the file is "my feeds.opml", so the name is trimmed before ".opml"
        // is added.
        file.delete();
        name.setText("my feeds ");
        input.btn_done.performClick();
        // the engine writes the file; InputAct then goes back to the tabs
        Phone.waitFor(() -> shadowOf(input).peekNextStartedActivity() != null);
        assertEquals(TabSwitchAct.class.getName(), shadowOf(input).getNextStartedActivity().getComponent().getClassName());
        String opml = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        // The file lists the URLs of the two ticked feeds and nothing of the unticked one.
        assertTrue(opml, opml.contains(server.getBaseUrl() + "/Alpha.xml") && opml.contains(server.getBaseUrl() + "/Gamma.xml"));
        assertFalse(opml, opml.contains("Beta"));
        // Both controllers are destroyed here so that teardown's reference count check can pass.
        in.pause().stop().destroy();
        c.stop().destroy();
    }

    @Test
    public void deleteTicked() throws Exception {
        Intent intent = pick(Const.MENU_DELETE);
        ActivityController<MultiDeleteFeedAct> c = Robolectric.buildActivity(MultiDeleteFeedAct.class, intent).setup();
        MultiDeleteFeedAct act = c.get();
        ListView list = (ListView) act.findViewById(R.id.add_delete_htclist);
        Button delete = (Button) act.findViewById(R.id.done);
        // Unlike the export list, this count is asserted without waiting, so the list is already
        // filled when setup returns.
        assertEquals(3, list.getAdapter().getCount());
        assertFalse(delete.isEnabled());
        // After this menu item the label reads (3), so all rows are ticked. After the next item
        // the button is disabled again, so nothing is ticked.
        shadowOf(act).clickMenuItem(423113901);
        assertEquals(act.getString(R.string.delete) + " (3)", delete.getText().toString());
        shadowOf(act).clickMenuItem(423113902);
        assertFalse(delete.isEnabled());
        tick(list, "Alpha");
        tick(list, "Gamma");
        assertEquals(act.getString(R.string.delete) + " (2)", delete.getText().toString());
        // The deletes complete through callbacks, so the outcome is checked only after the screen
        // finishes.
        delete.performClick();

        // closes half a second after the last delete callback (at most 75 s of phone time pass in
        // this wait, so never through the 2-minute fallback)
        Phone.waitFor(() -> {
            // Each poll moves the main looper 100 ms on, so about five polls pass the half-second
            // delay after the last callback.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return act.isFinishing();
        });
        c.pause().stop().destroy();
        // The provider's channel table is queried directly, so this checks that the two feeds left
        // the engine, not only the screen.
        Cursor left = act.getContentResolver().query(Uri.parse("content://com.rosedata.provider.AndroidRSSReader.database/channel"),
                new String[] {"channel_name"}, null, null, null);
        assertEquals(1, left.getCount());
        left.moveToFirst();
        assertEquals("Beta", left.getString(0));
        left.close();
    }

    @Test
    public void ticksClearWhenAFeedIsAddedMeanwhile() throws Exception {
        ActivityController<ExportOpmlAct> export = Robolectric.buildActivity(ExportOpmlAct.class, pick(Const.MENU_EXPORT)).setup();
        ListView list = (ListView) export.get().findViewById(R.id.add_delete_htclist);
        Button button = (Button) export.get().findViewById(R.id.right_Button);
        Phone.waitFor(() -> list.getAdapter().getCount() == 3);
        // Row 0 is ticked, then a new feed is added while the screen is paused.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        export.pause();
        addFeed("Delta");
        export.resume();
        // On resume the list reloads to four rows. The check below shows the earlier tick was
        // dropped: the label reads (0) and the button is disabled.
        Phone.waitFor(() -> list.getAdapter().getCount() == 4);
        list.getAdapter().getView(3, null, list);
        assertEquals(export.get().getString(R.string.export) + " (0)", button.getText().toString());
        assertFalse(button.isEnabled());
        export.pause().stop().destroy();

        // pick pauses SubscribeAct, so it is resumed here before the second pick pauses it again.
        subscriptions.resume();
        ActivityController<MultiDeleteFeedAct> delete = Robolectric.buildActivity(MultiDeleteFeedAct.class, pick(Const.MENU_DELETE)).setup();
        ListView rows = (ListView) delete.get().findViewById(R.id.add_delete_htclist);
        button = (Button) delete.get().findViewById(R.id.done);
        tick(rows, "Alpha");
        delete.pause();
        addFeed("Epsilon");
        delete.resume();
        // Five rows (Alpha, Beta, Gamma, Delta, Epsilon) are counted right after resume without
        // waiting. The Alpha tick is gone as well.
        assertEquals(5, rows.getAdapter().getCount());
        assertEquals(delete.get().getString(R.string.delete) + " (0)", button.getText().toString());
        assertFalse(button.isEnabled());
        delete.pause().stop().destroy();
    }

    /**
     * Clicks every row whose Channel name equals the given name; with the distinct names from
     * setup that is a single row.
     */
    private static void tick(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((Channel) list.getAdapter().getItem(i)).getChannelName().equals(name))
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        }
    }
}
