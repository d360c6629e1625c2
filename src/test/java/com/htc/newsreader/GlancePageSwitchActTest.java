package com.htc.newsreader;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.htc.roseclient.Channel;
import com.htc.roseclient.Headline;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Headlines screen on the device and engine stand-ins, with one feed served on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class GlancePageSwitchActTest {
    private HttpServer server;
    private NewsManager news;
    private volatile boolean added;

    @Before
    public void subscribe() throws Exception {
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
        final byte[] rss = ("<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>Local News</title>"
                + "<link>http://127.0.0.1/</link><description>test</description>"
                + "<item><title>Old story</title><link>http://127.0.0.1/1</link><description>first text</description>"
                + "<pubDate>Mon, 06 Jan 2025 10:00:00 GMT</pubDate></item>"
                + "<item><title>New story</title><link>http://127.0.0.1/2</link><description>second text</description>"
                + "<pubDate>Tue, 07 Jan 2025 10:00:00 GMT</pubDate></item>"
                + "</channel></rss>").getBytes("UTF-8");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/feed.xml", ex -> {
            ex.sendResponseHeaders(200, rss.length);
            ex.getResponseBody().write(rss);
            ex.close();
        });
        server.start();
        news = new NewsManager(RuntimeEnvironment.getApplication());
        news.setNewsListener(new NewsManager.NewsListener() {
            public void onAddChannel(int channelId, int err) { added = true; }
            public void onGetAllChannel(ArrayList<Channel> channelList) {}
            public void onChannelRefresh(int channelId, int resultId) {}
            public void onLoadHeadline(int cid, String keyword, String tag, ArrayList<Headline> list) {}
            public void onOPMLResult(int resultId, int err) {}
            public void onSearchResult(boolean c, String n, String u, String d, int err) {}
            public void onDownloadHeadline(Headline headline, int resultId) {}
            public void onRefreshIntervalUpdate(long triggerTime) {}
        });
        news.addChannel("http://127.0.0.1:" + server.getAddress().getPort() + "/feed.xml");
        waitFor(() -> added);
    }

    @After
    public void stop() {
        news.release();
        server.stop(0);
    }

    @Test
    public void readStarOpenDelete() throws Exception {
        NewsReaderUtil.updateSetting(RuntimeEnvironment.getApplication(), "come_from", Const.FROM_ALL_CHANNEL);
        ActivityController<Glance_Page_SwitchAct> controller = Robolectric.buildActivity(Glance_Page_SwitchAct.class).setup();
        Glance_Page_SwitchAct act = controller.get();
        ListView list = (ListView) act.findViewById(R.id.news_common__glance_view__listview);
        waitFor(() -> list.getAdapter().getCount() == 2);
        TextView title = (TextView) act.findViewById(R.id.titleBar_layout);
        assertEquals(act.getString(R.string.all_story) + " (2)", title.getText().toString());
        // newest first
        assertEquals("New story", ((Headline) list.getAdapter().getItem(0)).getTitle());

        // tap: the page shows it and it is read
        list.performItemClick(null, 0, 0);
        assertEquals("New story", text(act, R.id.headline_title));
        assertEquals("second text", text(act, R.id.content));
        assertEquals("1/2", text(act, R.id.page_view2__header_counter));
        assertTrue(act.clickedHeadline.isReadMark());

        // star: it is among the starred
        act.findViewById(R.id.star).performClick();
        assertEquals(1, act.mNewsManager.getAllLockedHeadlineCounter());

        // read more without network: the network dialog
        ConnectivityManager cm = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        act.findViewById(R.id.btn_webview).performClick();
        AlertDialog network = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(act.getString(R.string.network_fail), shadowOf(network).getTitle().toString());
        network.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        // read more on Wi-Fi: the link in a VIEW intent
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf(cm).setActiveNetworkInfo(wifi);
        act.findViewById(R.id.btn_webview).performClick();
        Intent view = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://127.0.0.1/2", view.getDataString());

        // long press, confirm: deleted
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(act.getString(R.string.all_story) + " (1)", title.getText().toString());
        controller.pause().stop().destroy();
    }

    private static String text(Glance_Page_SwitchAct act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call())
                return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
