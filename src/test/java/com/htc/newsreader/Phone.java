package com.htc.newsreader;

import android.os.Looper;

import com.htc.roseclient.Channel;
import com.htc.roseclient.Headline;
import com.rosedata.search.FeedSearchServer;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test helpers: feeds served from 127.0.0.1 by the web stand-in, and waiting on the main looper. */
public final class Phone {
    private Phone() {
    }

    /** Serves the folder on a free port and points the engine's search at it. */
    public static FeedSearchServer serve(File folder) throws Exception {
        FeedSearchServer server = new FeedSearchServer(folder, 0);
        server.start();
        System.setProperty("newsreader.search.url", server.getBaseUrl());
        return server;
    }

    public static void write(File folder, String name, String text) throws Exception {
        Files.write(new File(folder, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** An RSS 2.0 feed; each item is {title, description, pubDate}, its link made from the title. */
    public static String rss(String title, String description, String[]... items) {
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><rss version=\"2.0\"><channel><title>")
                .append(title).append("</title><link>http://example.invalid/</link><description>")
                .append(description).append("</description>");
        for (String[] item : items) {
            b.append("<item><title>").append(item[0]).append("</title><link>http://example.invalid/")
                    .append(item[0].replace(' ', '-')).append("</link><description>").append(item[1])
                    .append("</description><pubDate>").append(item[2]).append("</pubDate></item>");
        }
        return b.append("</channel></rss>").toString();
    }

    /** Subscribes the feed at url through the app's NewsManager; returns the new channel id. */
    public static int subscribe(String url) throws Exception {
        final AtomicInteger result = new AtomicInteger(Integer.MIN_VALUE);
        final AtomicInteger channel = new AtomicInteger();
        NewsManager news = new NewsManager(RuntimeEnvironment.getApplication());
        news.setNewsListener(new NewsManager.NewsListener() {
            public void onAddChannel(int channelId, int err) {
                channel.set(channelId);
                result.set(err);
            }
            public void onGetAllChannel(ArrayList<Channel> channelList) {}
            public void onChannelRefresh(int channelId, int resultId) {}
            public void onLoadHeadline(int cid, String keyword, String tag, ArrayList<Headline> list) {}
            public void onOPMLResult(int resultId, int err) {}
            public void onSearchResult(boolean c, String n, String u, String d, int err) {}
            public void onDownloadHeadline(Headline headline, int resultId) {}
            public void onRefreshIntervalUpdate(long triggerTime) {}
        });
        try {
            news.getAllChannel(); // known channels first: onAddChannel names the first unknown one
            news.addChannel(url);
            waitFor(() -> result.get() != Integer.MIN_VALUE);
            assertEquals("add " + url, 0, result.get());
            return channel.get();
        } finally {
            news.setNewsListener(null);
            news.release();
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the condition holds (15 s at most) without running the main looper: work of other threads only. */
    public static void waitOnWorkers(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Runs the main looper until the condition holds (15 s at most). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
