package com.htc.newsreader;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;

import com.htc.roseclient.Channel;
import com.rosedata.search.FeedSearchServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Delete feeds (Subscriptions menu): tick, select / deselect all, delete; the screen closes after the last delete. */
@RunWith(RobolectricTestRunner.class)
public class MultiDeleteFeedActTest {
    @Rule
    public TemporaryFolder web = new TemporaryFolder();
    private FeedSearchServer server;

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void deleteTicked() throws Exception {
        server = Phone.serve(web.getRoot());
        for (String name : new String[] {"Alpha", "Beta", "Gamma"}) {
            Phone.write(web.getRoot(), name + ".xml", Phone.rss(name, "d", new String[] {name + " news", "x", "Mon, 01 Jan 2024 10:00:00 GMT"}));
            Phone.subscribe(server.getBaseUrl() + "/" + name + ".xml");
        }
        ActivityController<SubscribeAct> subscriptions = Robolectric.buildActivity(SubscribeAct.class).setup();
        ListView feeds = (ListView) subscriptions.get().findViewById(R.id.content_htclist);
        Phone.waitFor(() -> feeds.getAdapter().getCount() == 4);
        shadowOf(subscriptions.get()).clickMenuItem(Const.MENU_DELETE);
        Intent intent = shadowOf(subscriptions.get()).getNextStartedActivity();
        subscriptions.pause();

        ActivityController<MultiDeleteFeedAct> c = Robolectric.buildActivity(MultiDeleteFeedAct.class, intent).setup();
        MultiDeleteFeedAct act = c.get();
        ListView list = (ListView) act.findViewById(R.id.add_delete_htclist);
        Button delete = (Button) act.findViewById(R.id.done);
        assertEquals(3, list.getAdapter().getCount());
        assertFalse(delete.isEnabled());
        shadowOf(act).clickMenuItem(423113901);
        assertEquals(act.getString(R.string.delete) + " (3)", delete.getText().toString());
        shadowOf(act).clickMenuItem(423113902);
        assertFalse(delete.isEnabled());
        tick(list, "Alpha");
        tick(list, "Gamma");
        assertEquals(act.getString(R.string.delete) + " (2)", delete.getText().toString());
        delete.performClick();

        // closes half a second after the last delete callback (at most 75 s of phone time pass in
        // this wait, so never through the 2-minute fallback)
        Phone.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return act.isFinishing();
        });
        c.pause().stop().destroy();
        Cursor left = act.getContentResolver().query(Uri.parse("content://com.rosedata.provider.AndroidRSSReader.database/channel"),
                new String[] {"channel_name"}, null, null, null);
        assertEquals(1, left.getCount());
        left.moveToFirst();
        assertEquals("Beta", left.getString(0));
        left.close();
        subscriptions.stop().destroy();
    }

    private static void tick(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((Channel) list.getAdapter().getItem(i)).getChannelName().equals(name))
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        }
    }
}
