package com.htc.newsreader;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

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
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Subscriptions tab on the device and engine stand-ins, with a feed served on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class SubscribeActTest {
    private HttpServer server;

    @Before
    public void serveFeed() throws Exception {
        // the phone's free storage (adding, renaming and deleting check it)
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
        // and its Wi-Fi connection (Robolectric's default network has no type name)
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        final byte[] rss = ("<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>Local News</title>"
                + "<link>http://127.0.0.1/</link><description>test</description>"
                + "<item><title>One</title><link>http://127.0.0.1/1</link><description>first</description></item>"
                + "<item><title>Two</title><link>http://127.0.0.1/2</link><description>second</description></item>"
                + "</channel></rss>").getBytes("UTF-8");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/feed.xml", ex -> {
            ex.getResponseHeaders().set("Content-Type", "application/rss+xml");
            ex.sendResponseHeaders(200, rss.length);
            ex.getResponseBody().write(rss);
            ex.close();
        });
        server.start();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    @Test
    public void subscriptionsTab() throws Exception {
        ActivityController<SubscribeAct> controller = Robolectric.buildActivity(SubscribeAct.class).setup();
        final SubscribeAct act = controller.get();
        final ListView list = (ListView) act.findViewById(R.id.content_htclist);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("All stories", row(list, 0, R.id.item_name));

        // a URL left by InputAct (107) is added on return; the channel shows with its headlines
        SubscribeAct.feedURL = "http://127.0.0.1:" + server.getAddress().getPort() + "/feed.xml";
        SubscribeAct.isAddingURL = true;
        controller.pause().resume();
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("Local News", row(list, 1, R.id.item_name));
        assertEquals(" (2)", row(list, 1, R.id.item_counter));
        assertEquals(" (2)", row(list, 0, R.id.item_counter));

        // tap a channel: headlines of that channel
        list.performItemClick(null, 1, 1);
        Intent glance = shadowOf(act).getNextStartedActivity();
        assertEquals(Glance_Page_SwitchAct.class.getName(), glance.getComponent().getClassName());
        assertEquals("from one channel", NewsReaderUtil.getSettingValue(act, "come_from"));
        assertTrue(glance.getIntExtra(Const.FROM_ONE_CHANNEL, -1) > 0);

        // long press, rename
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(rename).getView()).setText("Renamed  ");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Renamed", row(list, 1, R.id.item_name));

        // menu: add opens the catalog
        shadowOf(act).clickMenuItem(Const.MENU_ADD_URL);
        assertEquals(SearchChannelAct4.class.getName(),
                shadowOf(act).getNextStartedActivity().getComponent().getClassName());

        // refresh without network: the network dialog, whose first button opens wireless settings
        ConnectivityManager cm = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(act).clickMenuItem(Const.MENU_REFRESH);
        AlertDialog network = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(act.getString(R.string.network_fail), shadowOf(network).getTitle().toString());
        network.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("com.android.settings.WirelessSettings",
                shadowOf(act).getNextStartedActivity().getComponent().getClassName());

        // long press, delete with confirm
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.getAdapter().getCount() == 1);
        controller.pause().stop().destroy();
    }

    private static String row(ListView list, int position, int id) {
        View v = list.getAdapter().getView(position, null, list);
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (condition.call())
                return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
