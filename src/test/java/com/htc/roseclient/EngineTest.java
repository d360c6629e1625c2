/*
 * Exercises NewsManager and RSSUtil end to end against feed files written to a temporary folder
 * and fetched from server.getBaseUrl(). setUp writes an RSS feed, an Atom feed and a plain HTML
 * page, starts the server, then creates a NewsManager and idles the main looper until
 * isRSSEngineReady() is true. tearDown releases the manager, stops the server and clears the
 * search URL property. Engine results arrive asynchronously through the listener, which queues
 * {kind, values...} arrays. The tests call next(kind) after an engine call and only then read
 * channel or headline state.
 */
package com.htc.roseclient;

import android.app.Application;
import android.os.Looper;

import com.htc.newsreader.NewsManager;
import com.htc.newsreader.Phone;
import com.rosedata.search.FeedSearchServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The engine stand-in under the app's own NewsManager / RSSUtil, with feeds served from 127.0.0.1
 * by the feed search stand-in. The device stand-in (robolectric.properties) registers the engine.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The folder the server reads from. write() replaces a file in it, so a test can change what
     * the next fetch of a feed returns, as refreshAddsNewItems does.
     */
    private File feeds;
    private FeedSearchServer server;
    private NewsManager news;
    /** What the NewsManager listener heard: {kind, values...}. */
    private final LinkedBlockingQueue<Object[]> events = new LinkedBlockingQueue<Object[]>();

    /**
     * Item dates are Mon 6, Sun 5 and Tue 7 Jan, so newest-first order is ITEM_3, ITEM_1, ITEM_2.
     * ITEM_2 is the only one with an author, which addByUrl checks.
     */
    private static final String TECH_ITEM_1 = "<item><title>New phone released</title>"
            + "<link>http://example.invalid/tech/1</link><description>A phone with a big screen.</description>"
            + "<pubDate>Mon, 06 Jan 2025 10:00:00 GMT</pubDate></item>";
    private static final String TECH_ITEM_2 = "<item><title>Battery life tested</title>"
            + "<link>http://example.invalid/tech/2</link><description>Ten laptops, one charger.</description>"
            + "<author>lab@example.invalid</author><pubDate>Sun, 05 Jan 2025 10:00:00 GMT</pubDate></item>";
    private static final String TECH_ITEM_3 = "<item><title>Tablets are back</title>"
            + "<link>http://example.invalid/tech/3</link><description>Bigger screens again.</description>"
            + "<pubDate>Tue, 07 Jan 2025 10:00:00 GMT</pubDate></item>";

    /**
     * Wraps the given item XML in an RSS 2.0 channel titled "Tech Daily", the name addByUrl and
     * the search test expect back.
     */
    private static String tech(String items) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><rss version=\"2.0\"><channel>"
                + "<title>Tech Daily</title><link>http://example.invalid/tech</link>"
                + "<description>Gadgets and phones</description>" + items + "</channel></rss>";
    }

    /**
     * Atom feed whose entries are dated 4 and 3 Jan, giving Bread baking then Phone-free dinner
     * newest first. Only the first entry names an author.
     */
    private static final String FOOD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
            + "<feed xmlns=\"http://www.w3.org/2005/Atom\"><title>Kitchen Notes</title>"
            + "<subtitle>Recipes and cooking</subtitle><id>urn:food</id>"
            + "<entry><title>Bread baking</title><link href=\"http://example.invalid/food/1\"/>"
            + "<id>urn:food:1</id><updated>2025-01-04T08:00:00Z</updated><summary>Flour, water, salt.</summary>"
            + "<author><name>Cook</name></author></entry>"
            + "<entry><title>Phone-free dinner</title><link href=\"http://example.invalid/food/2\"/>"
            + "<id>urn:food:2</id><updated>2025-01-03T08:00:00Z</updated><summary>Put it away.</summary></entry>"
            + "</feed>";

    /**
     * Only the add, refresh, search and OPML callbacks record events. The other callbacks drop
     * their call, so next() can never return them.
     */
    private final NewsManager.NewsListener listener = new NewsManager.NewsListener() {
        public void onGetAllChannel(ArrayList<Channel> channelList) {
        }

        public void onChannelRefresh(int channelId, int resultId) {
            // Refresh event layout is {kind, channelId, resultId}, so e[2] is the result code the
            // tests compare.
            events.add(new Object[] { "refresh", channelId, resultId });
        }

        public void onLoadHeadline(int cid, String keyword, String tag, ArrayList<Headline> headlineList) {
        }

        public void onOPMLResult(int resultId, int err) {
            events.add(new Object[] { "opml", resultId, err });
        }

        public void onAddChannel(int channelId, int err) {
            events.add(new Object[] { "add", channelId, err });
        }

        public void onSearchResult(boolean completed, String siteName, String siteUrl, String description, int err) {
            // Search event layout: e[1] is the completed flag, e[2] the site name, e[3] the site
            // URL and e[5] the error code.
            events.add(new Object[] { "search", completed, siteName, siteUrl, description, err });
        }

        public void onDownloadHeadline(Headline headline, int resultId) {
        }

        public void onRefreshIntervalUpdate(long triggerTime) {
        }
    };

    @Before
    public void setUp() throws Exception {
        feeds = tmp.newFolder("feeds");
        write("tech.xml", tech(TECH_ITEM_1 + TECH_ITEM_2));
        write("food.atom", FOOD);
        write("page.html", "<html><body>no feed here</body></html>");
        // From here on the test fetches the files in feeds through server.getBaseUrl().
        server = Phone.serve(feeds);

        Application app = RuntimeEnvironment.getApplication();
        news = new NewsManager(app);
        news.setNewsListener(listener);
        // Waits up to 10 seconds for the engine to bind. Each pass idles the main looper so work
        // posted to it can run. Without that, the engine would not be reported ready before the
        // deadline.
        long end = System.currentTimeMillis() + 10000;
        while (!news.isRSSEngineReady() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Fails setUp when the engine did not become ready within the 10 seconds.
        assertTrue("engine bound", news.isRSSEngineReady());
    }

    @After
    public void tearDown() {
        news.release();
        server.stop();
        // Cleared so that the next test does not inherit this property.
        System.clearProperty("newsreader.search.url");
    }

    private void write(String name, String text) throws Exception {
        Phone.write(feeds, name, text);
    }

    /** The next event of this kind, running the main looper (broadcasts) while waiting. */
    private Object[] next(String kind) throws Exception {
        // Each pass idles the main looper, then waits at most 20 ms for an event, until 20 seconds
        // have passed. Events of another kind are taken off the queue and discarded. For example,
        // waiting for "add" while a "refresh" event is queued loses that refresh event, so waits
        // must follow the order in which events arrive.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Object[] e = events.poll(20, TimeUnit.MILLISECONDS);
            if (e != null && e[0].equals(kind))
                return e;
        }
        throw new AssertionError("no " + kind + " event");
    }

    /**
     * Adds a channel and fails unless the next add event's error code (e[2]) is 0, then returns
     * its channel id (e[1]). This assumes that event belongs to this call.
     */
    private int add(String url) throws Exception {
        news.addChannel(url);
        Object[] e = next("add");
        assertEquals("add " + url, 0, e[2]);
        return (Integer) e[1];
    }

    /**
     * Turns headlines into their titles so a whole list can be compared as one string, for example
     * "[a, b]".
     */
    private static ArrayList<String> titles(ArrayList<Headline> list) {
        ArrayList<String> titles = new ArrayList<String>();
        for (Headline h : list)
            titles.add(h.getTitle());
        return titles;
    }

    @Test
    public void addByUrl() throws Exception {
        int tech = add(server.getBaseUrl() + "/tech.xml");
        assertEquals("Tech Daily", news.getChannelName(tech));
        assertEquals(2, news.getChannelHeadlineNumber(tech));
        ArrayList<Headline> list = RSSUtil.getHeadlineByChannelID(tech);
        // newest first
        assertEquals("[New phone released, Battery life tested]", titles(list).toString());
        // Index 1 is Battery life tested, the only tech item with a link to /tech/2 and an author.
        assertEquals("http://example.invalid/tech/2", list.get(1).getHeadlineURL());
        assertEquals("lab@example.invalid", list.get(1).getAuthor());
        assertFalse(list.get(0).isReadMark());

        // Atom, written as feed://
        int food = add(server.getBaseUrl().replace("http://", "feed://") + "/food.atom");
        assertEquals("Kitchen Notes", news.getChannelName(food));
        // Two channels now exist, and 4 headlines in total are stored (2 tech + 2 food).
        assertEquals(2, news.getChannelNumber());
        assertEquals("[Bread baking, Phone-free dinner]", titles(RSSUtil.getHeadlineByChannelID(food)).toString());
        assertEquals(4, RSSUtil.getAllHeadlinesCount());
    }

    @Test
    public void refreshAddsNewItems() throws Exception {
        int tech = add(server.getBaseUrl() + "/tech.xml");
        Headline first = RSSUtil.getHeadlineByChannelID(tech).get(0);
        // Locks the newest headline, New phone released. The feed is then rewritten to hold ITEM_3
        // and ITEM_1 only, so ITEM_2 is no longer in the feed.
        news.setHeadlineLock(first.getId(), true);
        write("tech.xml", tech(TECH_ITEM_3 + TECH_ITEM_1));
        long before = System.currentTimeMillis();

        news.refreshChannel(tech);
        Object[] e;
        // Skips every refresh event whose result is 47 and keeps the first one with another
        // result, which must be 0.
        do {
            e = next("refresh");
        } while ((Integer) e[2] == 47); // the refresh start
        assertEquals(0, e[2]);
        // 3 is ITEM_3 newly fetched, plus ITEM_1, plus ITEM_2, which the test expects to be kept
        // although the feed no longer lists it.
        assertEquals(3, news.getChannelHeadlineNumber(tech));
        ArrayList<Headline> list = RSSUtil.getHeadlineByChannelID(tech);
        assertEquals("[Tablets are back, New phone released, Battery life tested]", titles(list).toString());
        // Index 1 is New phone released, the headline locked before the refresh. It is the only
        // locked one, hence a count of 1.
        assertTrue(list.get(1).isLocked());
        assertEquals(1, RSSUtil.getAllLockedHeadlineCount());
        // before was taken ahead of refreshChannel, so a modify time at or after it shows the
        // refresh stamped the channel. Index 0 is tech, the only channel.
        assertTrue(RSSUtil.getChannels().get(0).getLastModifyTime() >= before);
        // Once the final refresh event has arrived, no channel is expected to be refreshing.
        assertEquals(0, RSSUtil.getRefreshChannelIdList().length);
        assertEquals(0, RSSUtil.getChannelRefreshing(tech));
    }

    @Test
    public void searchFeedsAndNews() throws Exception {
        // Search type 1 is expected to send one result event (completed false) naming the tech
        // feed, then a completion event with error 0.
        news.searchFeed("phones", 1);
        Object[] e = next("search");
        assertEquals(false, e[1]);
        assertEquals("Tech Daily", e[2]);
        assertEquals(server.getBaseUrl() + "/tech.xml", e[3]);
        e = next("search");
        assertEquals(true, e[1]);
        assertEquals(0, e[5]);

        // Search type 2 is expected to return a URL in its result event. Adding that URL gives a
        // channel whose headlines come from both served feeds.
        news.searchFeed("phone", 2);
        e = next("search");
        assertEquals(false, e[1]);
        String newsUrl = (String) e[3];
        // This second event is the completion, and only its error code is checked.
        assertEquals(0, next("search")[5]);
        int cid = add(newsUrl);
        assertEquals("[New phone released, Phone-free dinner]",
                titles(RSSUtil.getHeadlineByChannelID(cid)).toString());
    }

    @Test
    public void exportOpml() throws Exception {
        int tech = add(server.getBaseUrl() + "/tech.xml");
        add(server.getBaseUrl() + "/food.atom");
        // The out folder does not exist yet, and the test expects the export to write the file
        // anyway.
        File opml = new File(tmp.getRoot(), "out/mine.opml");
        // Only the tech channel id is passed, so the food feed's URL must not appear in the file.
        news.startExportOPML(opml.getPath(), new int[] { tech });
        assertEquals(0, next("opml")[2]);
        String text = new String(Files.readAllBytes(opml.toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.contains("xmlUrl=\"" + server.getBaseUrl() + "/tech.xml\""));
        assertTrue(text, text.contains("text=\"Tech Daily\""));
        assertFalse(text, text.contains("food.atom"));
    }

    @Test
    public void badUrlReportsError() throws Exception {
        // Three failing cases: a file the folder does not hold, an HTML page with no feed, and a
        // port with nothing listening. Each must report a nonzero error code.
        news.addChannel(server.getBaseUrl() + "/missing.xml");
        assertNotEquals(0, next("add")[2]);
        news.addChannel(server.getBaseUrl() + "/page.html");
        assertNotEquals(0, next("add")[2]);
        news.addChannel("http://127.0.0.1:1/feed.xml");
        assertNotEquals(0, next("add")[2]);
        // The failed adds must leave no channel behind, either in NewsManager's count or in
        // RSSUtil's list.
        assertEquals(0, news.getChannelNumber());
        assertEquals(0, RSSUtil.getChannels().size());
    }
}
