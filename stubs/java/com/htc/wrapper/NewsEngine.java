/*
 * Stand-in for the phone's separate RSS engine (the service bound by the action
 * com.htc.wrapper.newsservice). It is not part of the news reader; this small working replacement
 * does the engine's work for it: fetches feeds over HTTP, parses RSS and Atom, keeps channels and
 * headlines in the engine's content provider (com.rosedata.provider.RSSReaderProvider), reads and
 * writes OPML and asks the feed search service. Request codes as RSSUtil documents them; the
 * Bundles it answers with are in the format RoseClientUtil reads.
 *
 * Error codes reported to the app: 0 success, ERR_NETWORK (35, the app's Const.ERROR_NETWORK)
 * when the server can't be reached, ERR_URL (705, Const.ERROR_URL) for a malformed URL, an HTTP
 * error, a document that is no feed, or a feed that is subscribed already, ERR_FILE (702) when an
 * OPML file can't be read or written.
 */
package com.htc.wrapper;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.RemoteException;
import android.util.Log;
import android.util.Xml;

import com.htc.roseclient.RoseClientUtil;
import com.rosedata.provider.RSSReaderProvider;

import org.xmlpull.v1.XmlSerializer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class NewsEngine extends IROSE.Stub {
    private static final String TAG = "NewsEngine";

    public static final int ERR_NETWORK = 35;
    public static final int ERR_URL = 705;
    public static final int ERR_FILE = 702;

    public static final String ACTION_REFRESH_START = "com.htc.news.INTENT_REFRESH_START";
    public static final String ACTION_TASK_RESULT = "com.htc.news.INTENT_TASK_RESULT";
    public static final String ACTION_ICON_UPDATE = "com.htc.news.INTENT_ICON_UPDATE";

    /** System property with the base address of the feed search service. */
    public static final String SEARCH_URL_PROPERTY = "newsreader.search.url";
    public static final int DEFAULT_SEARCH_PORT = 8765;

    /** Unstarred headlines kept per channel after a refresh; starred ones are always kept. */
    private static final int MAX_HEADLINES = 200;

    private static final int GET_CHANNEL_ING = 1;
    private static final int GET_CHANNEL_PREINSTALL = 2;

    private static final String[] CHANNEL_COLUMNS = { "_id", "preinstall", "channel_name",
        "channel_url", "channel_icon", "lastmodify", "refreshing" };
    private static final String[] HEADLINE_COLUMNS = { "_id", "channel_id", "headline_name",
        "headline_description", "headline_url", "author", "updatetime", "img_path", "readstate",
        "lockstate", "predownload" };

    private final Context mContext;
    private final ContentResolver mResolver;
    private final AtomicInteger mTaskId = new AtomicInteger(0);
    /** The engine's threads never keep the process alive by themselves. */
    private static final ThreadFactory DAEMON = new ThreadFactory() {
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "NewsEngine");
            t.setDaemon(true);
            return t;
        }
    };
    private final ExecutorService mTaskPool = Executors.newCachedThreadPool(DAEMON);
    private final ExecutorService mRefreshPool = Executors.newSingleThreadExecutor(DAEMON);
    private final HashMap<Integer, Future<?>> mTasks = new HashMap<Integer, Future<?>>();
    /** Refreshes asked for and not finished, by channel id, in the order they were asked. */
    private final LinkedHashMap<Integer, RefreshJob> mRefreshJobs = new LinkedHashMap<Integer, RefreshJob>();
    private volatile int mRefreshingId = -1;

    public NewsEngine(Context context) {
        mContext = context;
        mResolver = context.getContentResolver();
    }

    /** Stops the worker threads; the engine's service calls it when it is destroyed. */
    public void shutdown() {
        synchronized (mRefreshJobs) {
            for (RefreshJob job : mRefreshJobs.values())
                job.cancel();
            mRefreshJobs.clear();
        }
        mTaskPool.shutdownNow();
        mRefreshPool.shutdownNow();
    }

    /** Folder of the cached images, the same the app reads: <external storage>/.htcnews/. */
    static File rootFolder() {
        return new File(Environment.getExternalStorageDirectory(), ".htcnews");
    }

    // ------------------------------------------------------------------ tasks

    /** Runs work on a task thread under taskId, so cancelTask can stop it while it waits. */
    private void submit(final int taskId, final Runnable work) {
        synchronized (mTasks) {
            Future<?> f = mTaskPool.submit(new Runnable() {
                public void run() {
                    try {
                        work.run();
                    } finally {
                        synchronized (mTasks) {
                            mTasks.remove(taskId);
                        }
                    }
                }
            });
            // Still under the lock, so the task's own removal comes after this.
            mTasks.put(taskId, f);
        }
    }

    public void Init(IROSECallback cb) throws RemoteException {
        // Nothing runs yet after a (re)start: clear refresh states left behind, keep those of
        // refreshes that are queued now.
        synchronized (mRefreshJobs) {
            Cursor c = mResolver.query(RSSReaderProvider.CHANNEL_URI, new String[] { "_id" },
                    "refreshing<>0", null, null);
            if (c != null) {
                try {
                    while (c.moveToNext()) {
                        if (!mRefreshJobs.containsKey(c.getInt(0)))
                            setRefreshing(c.getInt(0), 0);
                    }
                } finally {
                    c.close();
                }
            }
        }
        if (cb != null)
            cb.onInitComplete(0);
    }

    public void Unbind() {
    }

    public boolean cancelTask(int taskID) {
        Future<?> f;
        synchronized (mTasks) {
            f = mTasks.remove(taskID);
        }
        if (f != null)
            return f.cancel(true);
        int cid = -1;
        synchronized (mRefreshJobs) {
            for (RefreshJob job : mRefreshJobs.values()) {
                if (job.taskId == taskID)
                    cid = job.channelId;
            }
        }
        return cid != -1 && stopRefreshChannel(cid);
    }

    // ------------------------------------------------------------------ adding channels

    /** "feed://host/x" and "feed:http://host/x" become http addresses; spaces are dropped. */
    static String normalizeUrl(String path) {
        if (path == null)
            return null;
        String url = path.trim();
        if (url.startsWith("feed:http://") || url.startsWith("feed:https://"))
            url = url.substring(5);
        else if (url.startsWith("feed://"))
            url = "http://" + url.substring(7);
        return url;
    }

    private static URL checkUrl(String url) {
        try {
            URL u = new URL(url);
            if (!("http".equals(u.getProtocol()) || "https".equals(u.getProtocol())))
                return null;
            if (u.getHost() == null || u.getHost().length() == 0)
                return null;
            return u;
        } catch (MalformedURLException e) {
            return null;
        }
    }

    public int AddChannel(final IROSECallback cb, final String path) {
        final int taskId = mTaskId.incrementAndGet();
        submit(taskId, new Runnable() {
            public void run() {
                int err = addFromNetwork(path);
                if (cb != null) {
                    try {
                        cb.onChannelReceive(taskId, err);
                    } catch (RemoteException e) {
                        Log.w(TAG, "onChannelReceive", e);
                    }
                }
            }
        });
        return taskId;
    }

    private int addFromNetwork(String path) {
        String url = normalizeUrl(path);
        URL u = url == null ? null : checkUrl(url);
        if (u == null)
            return ERR_URL;
        if (findChannelByUrl(url) != -1)
            return ERR_URL;
        FeedParser.Feed feed;
        try {
            feed = fetchFeed(u, null);
        } catch (FetchException e) {
            Log.d(TAG, "add " + url + " failed: " + e.getMessage());
            return e.err;
        }
        String name = feed.title.length() > 0 ? feed.title : u.getHost();
        int cid = insertChannel(name, url, "", 0, System.currentTimeMillis());
        if (cid == -1)
            return ERR_FILE;
        storeHeadlines(cid, feed.items);
        if (feed.iconUrl.length() > 0)
            updateIcon(cid, feed.iconUrl, false);
        return 0;
    }

    /** Inserts a channel row and links catalog rows of the same address to it; -1 on failure. */
    private int insertChannel(String name, String url, String icon, int preinstallId, long lastmodify) {
        ContentValues values = new ContentValues();
        values.put("channel_name", name);
        values.put("channel_url", url);
        values.put("channel_icon", icon == null ? "" : icon);
        values.put("category_id", -1);
        values.put("lastmodify", lastmodify);
        values.put("preinstall", preinstallId);
        values.put("refreshing", 0);
        Uri row = mResolver.insert(RSSReaderProvider.CHANNEL_URI, values);
        if (row == null)
            return -1;
        int cid = (int) ContentUris.parseId(row);
        ContentValues link = new ContentValues();
        link.put("channel_id", cid);
        mResolver.update(RSSReaderProvider.PREINSTALL_URI, link, "url=?", new String[] { url });
        return cid;
    }

    private int findChannelByUrl(String url) {
        Cursor c = mResolver.query(RSSReaderProvider.CHANNEL_URI, new String[] { "_id" },
                "channel_url=?", new String[] { url }, null);
        if (c == null)
            return -1;
        try {
            return c.moveToFirst() ? c.getInt(0) : -1;
        } finally {
            c.close();
        }
    }

    /**
     * Adds a channel by name and address without fetching it; the app refreshes new channels
     * itself. False for a missing address or one that is subscribed already.
     */
    public boolean AddChannelInternal(String channel_name, String path, String category_name) {
        String url = normalizeUrl(path);
        if (url == null || url.length() == 0 || findChannelByUrl(url) != -1)
            return false;
        String name = channel_name == null || channel_name.trim().length() == 0 ? url : channel_name;
        return insertChannel(name, url, "", 0, 0) != -1;
    }

    /** Subscribes the catalog row with this id, without fetching it, like AddChannelInternal. */
    public boolean addPreinstallChannel(int id) {
        Cursor c = mResolver.query(ContentUris.withAppendedId(RSSReaderProvider.PREINSTALL_URI, id),
                new String[] { "name", "url", "img_path" }, null, null, null);
        if (c == null)
            return false;
        String name, url, icon;
        try {
            if (!c.moveToFirst())
                return false;
            name = c.getString(0);
            url = normalizeUrl(c.getString(1));
            icon = c.getString(2);
        } finally {
            c.close();
        }
        if (url == null || url.length() == 0 || findChannelByUrl(url) != -1)
            return false;
        return insertChannel(name == null ? url : name, url, icon, id, 0) != -1;
    }

    // ------------------------------------------------------------------ fetching

    static class FetchException extends Exception {
        final int err;

        FetchException(int err, String message) {
            super(message);
            this.err = err;
        }
    }

    /** Fetches and parses a feed; job, when given, may disconnect it to stop it. */
    private FeedParser.Feed fetchFeed(URL url, RefreshJob job) throws FetchException {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setInstanceFollowRedirects(true);
            conn.setRequestProperty("User-Agent", "NewsEngine/1.0");
            if (job != null)
                job.conn = conn;
            int code = conn.getResponseCode();
            if (code >= 400)
                throw new FetchException(ERR_URL, "HTTP " + code);
            InputStream in = conn.getInputStream();
            try {
                return FeedParser.parseFeed(in);
            } finally {
                in.close();
            }
        } catch (FeedParser.NotFeedException e) {
            throw new FetchException(ERR_URL, "no feed: " + e.getMessage());
        } catch (IOException e) {
            throw new FetchException(ERR_NETWORK, e.toString());
        } finally {
            if (conn != null)
                conn.disconnect();
        }
    }

    /**
     * Stores the items whose key (link, else guid, else title) the channel doesn't hold yet, and
     * fetches their images. Items without a date get the fetch time, less their position, so the
     * feed's own order survives. Returns the number stored.
     */
    private int storeHeadlines(int cid, ArrayList<FeedParser.Item> items) {
        HashSet<String> known = new HashSet<String>();
        Cursor c = mResolver.query(RSSReaderProvider.HEADLINE_URI,
                new String[] { "headline_url", "headline_name" }, "channel_id=?",
                new String[] { String.valueOf(cid) }, null);
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    known.add(c.getString(0) == null ? "" : c.getString(0));
                    known.add("title:" + c.getString(1));
                }
            } finally {
                c.close();
            }
        }
        long now = System.currentTimeMillis();
        int added = 0;
        for (int i = 0; i < items.size(); i++) {
            FeedParser.Item item = items.get(i);
            String link = item.link.length() > 0 ? item.link : item.guid;
            String key = link.length() > 0 ? link : "title:" + item.title;
            if (known.contains(key))
                continue;
            known.add(key);
            ContentValues values = new ContentValues();
            values.put("channel_id", cid);
            values.put("headline_name", item.title);
            values.put("headline_description", item.description);
            values.put("headline_url", link);
            values.put("author", item.author);
            values.put("updatetime", item.time > 0 ? item.time : now - i);
            values.put("img_path", "");
            values.put("predownload", 0);
            values.put("lockstate", 0);
            values.put("readstate", 0);
            Uri row = mResolver.insert(RSSReaderProvider.HEADLINE_URI, values);
            if (row == null)
                continue;
            added++;
            if (item.imageUrl.length() > 0) {
                long hid = ContentUris.parseId(row);
                File file = new File(rootFolder(), hid + "_imgT.jpg");
                if (download(resolve(link, item.imageUrl), file)) {
                    ContentValues img = new ContentValues();
                    img.put("img_path", file.getPath());
                    mResolver.update(row, img, null, null);
                }
            }
        }
        return added;
    }

    /** Drops the oldest unstarred headlines beyond MAX_HEADLINES, with their images. */
    private void trimHeadlines(int cid) {
        Cursor c = mResolver.query(RSSReaderProvider.HEADLINE_URI, new String[] { "_id" },
                "channel_id=? AND lockstate<>1", new String[] { String.valueOf(cid) },
                "updatetime DESC, _id DESC");
        if (c == null)
            return;
        ArrayList<Integer> old = new ArrayList<Integer>();
        try {
            if (c.moveToPosition(MAX_HEADLINES)) {
                do {
                    old.add(c.getInt(0));
                } while (c.moveToNext());
            }
        } finally {
            c.close();
        }
        for (int hid : old)
            DeleteHeadline(hid);
    }

    private static String resolve(String base, String url) {
        try {
            return base.length() > 0 ? new URL(new URL(base), url).toString() : url;
        } catch (MalformedURLException e) {
            return url;
        }
    }

    private static boolean download(String url, File file) {
        URL u = checkUrl(url);
        if (u == null)
            return false;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) u.openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            if (conn.getResponseCode() >= 400)
                return false;
            file.getParentFile().mkdirs();
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0)
                    out.write(buf, 0, n);
            } finally {
                out.close();
                in.close();
            }
            return true;
        } catch (IOException e) {
            file.delete();
            return false;
        } finally {
            if (conn != null)
                conn.disconnect();
        }
    }

    /** Fetches the feed's icon to feed_icon/<id>_icon.png and stores its path. */
    private void updateIcon(int cid, String iconUrl, boolean announce) {
        File file = new File(new File(rootFolder(), "feed_icon"), cid + "_icon.png");
        if (!download(iconUrl, file))
            return;
        ContentValues values = new ContentValues();
        values.put("channel_icon", file.getPath());
        mResolver.update(ContentUris.withAppendedId(RSSReaderProvider.CHANNEL_URI, cid), values, null, null);
        if (announce) {
            Intent intent = new Intent(ACTION_ICON_UPDATE);
            intent.putExtra("channelId", cid);
            intent.putExtra("iconPath", file.getPath());
            mContext.sendBroadcast(intent);
        }
    }

    // ------------------------------------------------------------------ refreshing

    class RefreshJob implements Runnable {
        final int taskId;
        final int channelId;
        volatile boolean cancelled = false;
        volatile HttpURLConnection conn;
        Future<?> future;

        RefreshJob(int taskId, int channelId) {
            this.taskId = taskId;
            this.channelId = channelId;
        }

        void cancel() {
            cancelled = true;
            if (future != null)
                future.cancel(false);
            HttpURLConnection c = conn;
            if (c != null)
                c.disconnect();
        }

        public void run() {
            if (cancelled)
                return;
            mRefreshingId = channelId;
            int result = 0;
            try {
                setRefreshing(channelId, 2);
                Intent start = new Intent(ACTION_REFRESH_START);
                start.putExtra("channelId", channelId);
                mContext.sendBroadcast(start);
                result = refresh(this);
            } catch (RuntimeException e) {
                Log.w(TAG, "refresh " + channelId, e);
                result = ERR_URL;
            } finally {
                mRefreshingId = -1;
                synchronized (mRefreshJobs) {
                    if (mRefreshJobs.get(channelId) == this)
                        mRefreshJobs.remove(channelId);
                }
            }
            if (cancelled)
                return;
            setRefreshing(channelId, 0);
            Intent done = new Intent(ACTION_TASK_RESULT);
            done.putExtra("taskId", taskId);
            done.putExtra("resultId", result);
            done.putExtra("channelId", channelId);
            mContext.sendBroadcast(done);
        }
    }

    private int refresh(RefreshJob job) {
        Uri row = ContentUris.withAppendedId(RSSReaderProvider.CHANNEL_URI, job.channelId);
        String url = null, icon = null;
        Cursor c = mResolver.query(row, new String[] { "channel_url", "channel_icon" }, null, null, null);
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    url = c.getString(0);
                    icon = c.getString(1);
                }
            } finally {
                c.close();
            }
        }
        URL u = url == null ? null : checkUrl(normalizeUrl(url));
        if (u == null)
            return ERR_URL;
        FeedParser.Feed feed;
        try {
            feed = fetchFeed(u, job);
        } catch (FetchException e) {
            Log.d(TAG, "refresh " + url + " failed: " + e.getMessage());
            return e.err;
        }
        if (job.cancelled)
            return 0;
        storeHeadlines(job.channelId, feed.items);
        trimHeadlines(job.channelId);
        ContentValues values = new ContentValues();
        values.put("lastmodify", System.currentTimeMillis());
        mResolver.update(row, values, null, null);
        boolean iconStored = icon != null && icon.length() > 0 && new File(icon).exists();
        if (!iconStored && feed.iconUrl.length() > 0)
            updateIcon(job.channelId, resolve(url, feed.iconUrl), true);
        return 0;
    }

    private void setRefreshing(int cid, int value) {
        ContentValues values = new ContentValues();
        values.put("refreshing", value);
        mResolver.update(ContentUris.withAppendedId(RSSReaderProvider.CHANNEL_URI, cid), values, null, null);
    }

    public int RefreshChannel(IROSECallback cb, int id) {
        synchronized (mRefreshJobs) {
            RefreshJob job = mRefreshJobs.get(id);
            if (job != null)
                return job.taskId;
            job = new RefreshJob(mTaskId.incrementAndGet(), id);
            mRefreshJobs.put(id, job);
            job.future = mRefreshPool.submit(job);
            return job.taskId;
        }
    }

    public boolean stopRefreshChannel(int channel_id) {
        RefreshJob job;
        synchronized (mRefreshJobs) {
            job = mRefreshJobs.remove(channel_id);
        }
        if (job == null)
            return false;
        job.cancel();
        setRefreshing(channel_id, 0);
        return true;
    }

    public int[] getRefreshChannelIdList() {
        synchronized (mRefreshJobs) {
            int[] ids = new int[mRefreshJobs.size()];
            int i = 0;
            for (int cid : mRefreshJobs.keySet())
                ids[i++] = cid;
            return ids;
        }
    }

    public int getRefreshingChannelId() {
        return mRefreshingId;
    }

    // ------------------------------------------------------------------ OPML

    public int startExportOPML(final IROSECallback cb, final String file_path, final int[] channel_ids) {
        final int taskId = mTaskId.incrementAndGet();
        submit(taskId, new Runnable() {
            public void run() {
                int err = exportOpml(file_path, channel_ids);
                if (cb != null) {
                    try {
                        cb.onOPMLResult(taskId, err);
                    } catch (RemoteException e) {
                        Log.w(TAG, "onOPMLResult", e);
                    }
                }
            }
        });
        return taskId;
    }

    /** Writes the channels with these ids (all channels for null) as an OPML 1.0 file. */
    private int exportOpml(String path, int[] ids) {
        if (path == null)
            return ERR_FILE;
        HashSet<Integer> wanted = null;
        if (ids != null) {
            wanted = new HashSet<Integer>();
            for (int cid : ids)
                wanted.add(cid);
        }
        File file = new File(path);
        if (file.getParentFile() != null)
            file.getParentFile().mkdirs();
        Cursor c = mResolver.query(RSSReaderProvider.CHANNEL_URI,
                new String[] { "_id", "channel_name", "channel_url" }, null, null, "_id ASC");
        if (c == null)
            return ERR_FILE;
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            XmlSerializer xml = Xml.newSerializer();
            xml.setOutput(out, "UTF-8");
            xml.startDocument("UTF-8", null);
            xml.text("\n");
            xml.startTag(null, "opml").attribute(null, "version", "1.0");
            xml.text("\n");
            xml.startTag(null, "head");
            xml.startTag(null, "title").text("News subscriptions").endTag(null, "title");
            SimpleDateFormat rfc822 = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.US);
            xml.startTag(null, "dateCreated").text(rfc822.format(new Date())).endTag(null, "dateCreated");
            xml.endTag(null, "head");
            xml.text("\n");
            xml.startTag(null, "body");
            xml.text("\n");
            while (c.moveToNext()) {
                if (wanted != null && !wanted.contains(c.getInt(0)))
                    continue;
                String name = c.getString(1) == null ? "" : c.getString(1);
                xml.startTag(null, "outline");
                xml.attribute(null, "text", name);
                xml.attribute(null, "title", name);
                xml.attribute(null, "type", "rss");
                xml.attribute(null, "xmlUrl", c.getString(2) == null ? "" : c.getString(2));
                xml.endTag(null, "outline");
                xml.text("\n");
            }
            xml.endTag(null, "body");
            xml.text("\n");
            xml.endTag(null, "opml");
            xml.endDocument();
            return 0;
        } catch (IOException e) {
            Log.w(TAG, "export " + path, e);
            file.delete();
            return ERR_FILE;
        } finally {
            c.close();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }

    private static ArrayList<FeedParser.Outline> readOpml(String path)
            throws IOException, FeedParser.NotFeedException {
        InputStream in = new FileInputStream(path);
        try {
            return FeedParser.parseOpml(in);
        } finally {
            in.close();
        }
    }

    /** Subscribes every feed of an OPML file that isn't subscribed yet, without fetching. */
    public int startImportOPML(final IROSECallback cb, final String file_path) {
        final int taskId = mTaskId.incrementAndGet();
        submit(taskId, new Runnable() {
            public void run() {
                int err = 0;
                try {
                    for (FeedParser.Outline o : readOpml(file_path))
                        AddChannelInternal(o.text, o.xmlUrl, o.category);
                } catch (Exception e) {
                    Log.w(TAG, "import " + file_path, e);
                    err = ERR_FILE;
                }
                if (cb != null) {
                    try {
                        cb.onOPMLResult(taskId, err);
                    } catch (RemoteException e) {
                        Log.w(TAG, "onOPMLResult", e);
                    }
                }
            }
        });
        return taskId;
    }

    /** Reads an OPML file into the catalog; the enclosing outline's text is the category. */
    public void preInstall(String path) {
        try {
            for (FeedParser.Outline o : readOpml(path))
                insertPreinstallChannel(o.text, o.xmlUrl, o.category, o.icon);
        } catch (Exception e) {
            Log.w(TAG, "preInstall " + path, e);
        }
    }

    /** Adds one catalog row unless its address is in the catalog already. */
    public void insertPreinstallChannel(String name, String path, String category, String ico) {
        String url = normalizeUrl(path);
        if (url == null || url.length() == 0)
            return;
        Cursor c = mResolver.query(RSSReaderProvider.PREINSTALL_URI, new String[] { "_id" },
                "url=?", new String[] { url }, null);
        if (c != null) {
            try {
                if (c.getCount() > 0)
                    return;
            } finally {
                c.close();
            }
        }
        ContentValues values = new ContentValues();
        values.put("name", name == null || name.length() == 0 ? url : name);
        values.put("url", url);
        values.put("category", category == null ? "" : category);
        values.put("img_path", ico == null ? "" : ico);
        values.put("channel_id", findChannelByUrl(url));
        mResolver.insert(RSSReaderProvider.PREINSTALL_URI, values);
    }

    // ------------------------------------------------------------------ search

    /**
     * Asks the search service: server 1 searches feeds, server 2 news (one feed made for the
     * words). The service answers an OPML list; each feed in it is reported by itself.
     */
    public int searchFeed(final IROSECallback cb, final String feed, final int iFlag) {
        final int taskId = mTaskId.incrementAndGet();
        submit(taskId, new Runnable() {
            public void run() {
                int err = 0;
                try {
                    String base = System.getProperty(SEARCH_URL_PROPERTY,
                            "http://127.0.0.1:" + DEFAULT_SEARCH_PORT);
                    while (base.endsWith("/"))
                        base = base.substring(0, base.length() - 1);
                    URL u = new URL(base + "/search?q="
                            + URLEncoder.encode(feed == null ? "" : feed, "UTF-8")
                            + "&server=" + iFlag);
                    ArrayList<FeedParser.Outline> found;
                    HttpURLConnection conn = (HttpURLConnection) u.openConnection();
                    try {
                        conn.setConnectTimeout(15000);
                        conn.setReadTimeout(30000);
                        if (conn.getResponseCode() >= 400)
                            throw new IOException("HTTP " + conn.getResponseCode());
                        InputStream in = conn.getInputStream();
                        try {
                            found = FeedParser.parseOpml(in);
                        } finally {
                            in.close();
                        }
                    } finally {
                        conn.disconnect();
                    }
                    for (FeedParser.Outline o : found) {
                        if (cb != null)
                            cb.onSearchRecvedOne(taskId, o.text, o.xmlUrl, o.description);
                    }
                } catch (FeedParser.NotFeedException e) {
                    Log.w(TAG, "search answer", e);
                    err = ERR_URL;
                } catch (IOException e) {
                    Log.w(TAG, "search", e);
                    err = ERR_NETWORK;
                } catch (RemoteException e) {
                    Log.w(TAG, "onSearchRecvedOne", e);
                }
                if (cb != null) {
                    try {
                        cb.onSearchRecvedResult(taskId, err);
                    } catch (RemoteException e) {
                        Log.w(TAG, "onSearchRecvedResult", e);
                    }
                }
            }
        });
        return taskId;
    }

    // ------------------------------------------------------------------ reading

    public Bundle GetChannels(int code) {
        Bundle b = new Bundle();
        if (code == GET_CHANNEL_ING) {
            Cursor c = mResolver.query(RSSReaderProvider.CHANNEL_URI, CHANNEL_COLUMNS, null, null,
                    "channel_name ASC, _id ASC");
            if (c == null)
                return b;
            try {
                int n = c.getCount();
                int[] id = new int[n], preinstall = new int[n], refreshing = new int[n];
                String[] name = new String[n], url = new String[n], icon = new String[n];
                long[] lastmodify = new long[n];
                for (int i = 0; c.moveToNext(); i++) {
                    id[i] = c.getInt(0);
                    preinstall[i] = c.getInt(1);
                    name[i] = c.getString(2);
                    url[i] = c.getString(3);
                    icon[i] = c.getString(4);
                    lastmodify[i] = c.getLong(5);
                    refreshing[i] = c.getInt(6);
                }
                b.putIntArray(RoseClientUtil.CHANNEL_ID, id);
                b.putIntArray(RoseClientUtil.CHANNEL_PREINSTALL_ID, preinstall);
                b.putStringArray(RoseClientUtil.CHANNEL_NAME, name);
                b.putStringArray(RoseClientUtil.CHANNEL_URL, url);
                b.putStringArray(RoseClientUtil.CHANNEL_ICON, icon);
                b.putLongArray(RoseClientUtil.CHANNEL_LASTMODIFY, lastmodify);
                b.putIntArray(RoseClientUtil.CHANNEL_REFRESHING, refreshing);
            } finally {
                c.close();
            }
        } else if (code == GET_CHANNEL_PREINSTALL) {
            // A catalog row counts as subscribed while a channel has its address.
            HashMap<String, Integer> subscribed = new HashMap<String, Integer>();
            Cursor c = mResolver.query(RSSReaderProvider.CHANNEL_URI,
                    new String[] { "_id", "channel_url" }, null, null, null);
            if (c != null) {
                try {
                    while (c.moveToNext())
                        subscribed.put(c.getString(1), c.getInt(0));
                } finally {
                    c.close();
                }
            }
            c = mResolver.query(RSSReaderProvider.PREINSTALL_URI,
                    new String[] { "_id", "name", "url", "category", "img_path" }, null, null, "_id ASC");
            if (c == null)
                return b;
            try {
                int n = c.getCount();
                int[] id = new int[n], preinstall = new int[n];
                String[] name = new String[n], url = new String[n], category = new String[n],
                        icon = new String[n];
                for (int i = 0; c.moveToNext(); i++) {
                    preinstall[i] = c.getInt(0);
                    name[i] = c.getString(1);
                    url[i] = c.getString(2);
                    category[i] = c.getString(3) == null ? "" : c.getString(3);
                    icon[i] = c.getString(4);
                    Integer cid = subscribed.get(url[i]);
                    id[i] = cid == null ? -1 : cid;
                }
                b.putIntArray(RoseClientUtil.CHANNEL_ID, id);
                b.putIntArray(RoseClientUtil.CHANNEL_PREINSTALL_ID, preinstall);
                b.putStringArray(RoseClientUtil.CHANNEL_NAME, name);
                b.putStringArray(RoseClientUtil.CHANNEL_URL, url);
                b.putStringArray(RoseClientUtil.CHANNEL_CATEGORY, category);
                b.putStringArray(RoseClientUtil.CHANNEL_ICON, icon);
            } finally {
                c.close();
            }
        }
        return b;
    }

    /** LIKE pattern for "contains", with % _ and \ in the words taken literally. */
    private static String containsPattern(String words) {
        return "%" + words.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%";
    }

    private static final String KEYWORD_MATCH =
            "(headline_name LIKE ? ESCAPE '\\' OR headline_description LIKE ? ESCAPE '\\')";

    /**
     * The headline selection of a GetHeadlines / GetInfo request code; {selection, args...}.
     * Codes 2 to 5 and the counts cover one channel for an id above 0, all for -1.
     */
    private static String[] selectionFor(int code, int id, String str) {
        String sel;
        ArrayList<String> args = new ArrayList<String>();
        switch (code) {
            case 1:
                sel = "channel_id=?";
                args.add(String.valueOf(id));
                return toArray(sel, args);
            case 2: case 23:
                sel = "lockstate=1";
                break;
            case 3:
                sel = "readstate=1";
                break;
            case 4: case 22:
                sel = "readstate<>1";
                break;
            case 5: case 24:
                sel = "predownload=1";
                break;
            case 21:
                sel = null;
                break;
            case 6: case 25:
                sel = "_id IN (SELECT headline_id FROM tagmap WHERE kind=0 AND name=?)";
                args.add(str == null ? "" : str);
                return toArray(sel, args);
            case 7: case 8: case 26:
                sel = KEYWORD_MATCH;
                args.add(containsPattern(str == null ? "" : str));
                args.add(containsPattern(str == null ? "" : str));
                return toArray(sel, args);
            default:
                return null;
        }
        if (id > 0) {
            sel = sel == null ? "channel_id=?" : sel + " AND channel_id=?";
            args.add(String.valueOf(id));
        }
        return toArray(sel, args);
    }

    private static String[] toArray(String sel, ArrayList<String> args) {
        String[] r = new String[args.size() + 1];
        r[0] = sel;
        for (int i = 0; i < args.size(); i++)
            r[i + 1] = args.get(i);
        return r;
    }

    private static String[] argsOf(String[] selection) {
        String[] args = new String[selection.length - 1];
        System.arraycopy(selection, 1, args, 0, args.length);
        return args;
    }

    public Bundle GetHeadlines(int id, int code, String str) {
        Bundle b = new Bundle();
        String[] selection = selectionFor(code, id, str);
        if (selection == null || code > 8)
            return b;
        Cursor c = mResolver.query(RSSReaderProvider.HEADLINE_URI, HEADLINE_COLUMNS, selection[0],
                argsOf(selection), null);
        if (c == null)
            return b;
        try {
            int n = c.getCount();
            int[] hid = new int[n], cid = new int[n], read = new int[n], lock = new int[n],
                    predownload = new int[n];
            String[] title = new String[n], description = new String[n], url = new String[n],
                    author = new String[n], img = new String[n];
            long[] time = new long[n];
            for (int i = 0; c.moveToNext(); i++) {
                hid[i] = c.getInt(0);
                cid[i] = c.getInt(1);
                title[i] = c.getString(2);
                description[i] = c.getString(3);
                url[i] = c.getString(4);
                author[i] = c.getString(5);
                time[i] = c.getLong(6);
                img[i] = c.getString(7);
                read[i] = c.getInt(8);
                lock[i] = c.getInt(9);
                predownload[i] = c.getInt(10);
            }
            b.putIntArray(RoseClientUtil.HEADLINE_ID, hid);
            b.putIntArray(RoseClientUtil.HEADLINE_CHANNEL_ID, cid);
            b.putStringArray(RoseClientUtil.HEADLINE_TITLE, title);
            b.putStringArray(RoseClientUtil.HEADLINE_DESCRIPTION, description);
            b.putStringArray(RoseClientUtil.HEADLINE_URL, url);
            b.putStringArray(RoseClientUtil.HEADLINE_AUTHOR, author);
            b.putLongArray(RoseClientUtil.HEADLINE_UPDATETIME, time);
            b.putStringArray(RoseClientUtil.HEADLINE_IMG, img);
            b.putIntArray(RoseClientUtil.HEADLINE_READ, read);
            b.putIntArray(RoseClientUtil.HEADLINE_LOCK, lock);
            b.putIntArray(RoseClientUtil.HEADLINE_PREDOWNLOAD, predownload);
            if (code == 8 && str != null) {
                // Keep the keyword and the headlines it matches now.
                mResolver.delete(RSSReaderProvider.TAGMAP_URI, "kind=1 AND name=?", new String[] { str });
                for (int h : hid)
                    insertMap(str, h, 1);
            }
        } finally {
            c.close();
        }
        return b;
    }

    private boolean newFirst() {
        return mContext.getSharedPreferences(RSSReaderProvider.PREFS, Context.MODE_PRIVATE)
                .getBoolean(RSSReaderProvider.PREF_NEW_FIRST, true);
    }

    public int GetInfo(int code, int id, String str) {
        if (code == 27)
            return newFirst() ? 1 : 0;
        if (code == 28) {
            Cursor c = mResolver.query(ContentUris.withAppendedId(RSSReaderProvider.CHANNEL_URI, id),
                    new String[] { "refreshing" }, null, null, null);
            if (c == null)
                return 0;
            try {
                return c.moveToFirst() ? c.getInt(0) : 0;
            } finally {
                c.close();
            }
        }
        String[] selection = selectionFor(code, id, str);
        if (selection == null || code < 21)
            return -1;
        Cursor c = mResolver.query(RSSReaderProvider.HEADLINE_URI, new String[] { "_id" },
                selection[0], argsOf(selection), null);
        if (c == null)
            return -1;
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }

    public boolean SetInfo(int code, int id, int value, String str) {
        ContentValues values = new ContentValues();
        Uri uri;
        switch (code) {
            case 31:
                values.put("readstate", value);
                uri = RSSReaderProvider.HEADLINE_URI;
                break;
            case 32:
                values.put("lockstate", value);
                uri = RSSReaderProvider.HEADLINE_URI;
                break;
            case 33:
                if (str == null)
                    return false;
                values.put("channel_name", str);
                uri = RSSReaderProvider.CHANNEL_URI;
                break;
            case 34:
                values.put("predownload", value);
                uri = RSSReaderProvider.HEADLINE_URI;
                break;
            case 35:
                mContext.getSharedPreferences(RSSReaderProvider.PREFS, Context.MODE_PRIVATE).edit()
                        .putBoolean(RSSReaderProvider.PREF_NEW_FIRST, value == 1).commit();
                return true;
            case 36:
                values.put("refreshing", value);
                uri = RSSReaderProvider.CHANNEL_URI;
                break;
            default:
                return false;
        }
        return mResolver.update(ContentUris.withAppendedId(uri, id), values, null, null) > 0;
    }

    // ------------------------------------------------------------------ deleting, tags, keywords

    public boolean DeleteChannel(int id) {
        stopRefreshChannel(id);
        String[] arg = new String[] { String.valueOf(id) };
        Cursor c = mResolver.query(RSSReaderProvider.HEADLINE_URI, new String[] { "_id" },
                "channel_id=?", arg, null);
        if (c != null) {
            ArrayList<Integer> ids = new ArrayList<Integer>();
            try {
                while (c.moveToNext())
                    ids.add(c.getInt(0));
            } finally {
                c.close();
            }
            for (int hid : ids)
                DeleteHeadline(hid);
        }
        Uri row = ContentUris.withAppendedId(RSSReaderProvider.CHANNEL_URI, id);
        c = mResolver.query(row, new String[] { "channel_icon" }, null, null, null);
        if (c != null) {
            try {
                if (c.moveToFirst())
                    deleteCachedFile(c.getString(0));
            } finally {
                c.close();
            }
        }
        ContentValues unlink = new ContentValues();
        unlink.put("channel_id", -1);
        mResolver.update(RSSReaderProvider.PREINSTALL_URI, unlink, "channel_id=?", arg);
        return mResolver.delete(row, null, null) > 0;
    }

    /** Deletes a file only when it lies in the engine's own image folder. */
    private static void deleteCachedFile(String path) {
        if (path != null && path.startsWith(rootFolder().getPath() + "/"))
            new File(path).delete();
    }

    public boolean DeleteHeadline(int id) {
        Uri row = ContentUris.withAppendedId(RSSReaderProvider.HEADLINE_URI, id);
        Cursor c = mResolver.query(row, new String[] { "img_path" }, null, null, null);
        if (c != null) {
            try {
                if (c.moveToFirst())
                    deleteCachedFile(c.getString(0));
            } finally {
                c.close();
            }
        }
        mResolver.delete(RSSReaderProvider.TAGMAP_URI, "headline_id=?", new String[] { String.valueOf(id) });
        return mResolver.delete(row, null, null) > 0;
    }

    private boolean insertMap(String name, int headLineID, int kind) {
        String[] args = new String[] { name, String.valueOf(headLineID), String.valueOf(kind) };
        Cursor c = mResolver.query(RSSReaderProvider.TAGMAP_URI, new String[] { "_id" },
                "name=? AND headline_id=? AND kind=?", args, null);
        if (c != null) {
            try {
                if (c.getCount() > 0)
                    return true;
            } finally {
                c.close();
            }
        }
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("headline_id", headLineID);
        values.put("kind", kind);
        return mResolver.insert(RSSReaderProvider.TAGMAP_URI, values) != null;
    }

    /** Removes a tag (kind 0) or keyword (kind 1) from one headline, or everywhere for -1. */
    private boolean deleteMap(String name, int headLineID, int kind) {
        if (name == null)
            return false;
        if (headLineID == -1) {
            return mResolver.delete(RSSReaderProvider.TAGMAP_URI, "name=? AND kind=?",
                    new String[] { name, String.valueOf(kind) }) > 0;
        }
        return mResolver.delete(RSSReaderProvider.TAGMAP_URI, "name=? AND headline_id=? AND kind=?",
                new String[] { name, String.valueOf(headLineID), String.valueOf(kind) }) > 0;
    }

    public boolean AddTagMap(String tag, int headLineID) {
        return tag != null && insertMap(tag, headLineID, 0);
    }

    public boolean DeleteTagMap(String tag, int headLineID) {
        return deleteMap(tag, headLineID, 0);
    }

    public boolean DeleteKeywordMap(String keyword, int headLineID) {
        return deleteMap(keyword, headLineID, 1);
    }

    /** Code 11 tags, 12 keywords; of one headline for an id above 0, all of them otherwise. */
    public String[] GetTagsOrKeywords(int code, int id) {
        if (code != 11 && code != 12)
            return new String[0];
        String kind = code == 11 ? "0" : "1";
        Cursor c;
        if (id > 0) {
            c = mResolver.query(RSSReaderProvider.TAGMAP_URI, new String[] { "name" },
                    "kind=? AND headline_id=?", new String[] { kind, String.valueOf(id) }, "name ASC");
        } else {
            c = mResolver.query(RSSReaderProvider.TAGMAP_URI, new String[] { "name" },
                    "kind=?", new String[] { kind }, "name ASC");
        }
        ArrayList<String> names = new ArrayList<String>();
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    if (!names.contains(c.getString(0)))
                        names.add(c.getString(0));
                }
            } finally {
                c.close();
            }
        }
        return names.toArray(new String[names.size()]);
    }
}
