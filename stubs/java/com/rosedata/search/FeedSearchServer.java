/*
 * Stand-in for the feed search web service the phone's RSS engine asks, and for the web sites
 * whose feeds it fetches. It is not part of the news reader. A small HTTP server on 127.0.0.1
 * (the JDK's com.sun.net.httpserver) that serves a folder of feed files and answers searches
 * over them; nothing is canned, every answer is made from the files as they are at that moment.
 *
 *   GET /<file>                   the file (feeds: .xml .rss .atom .rdf, also .opml and images)
 *   GET /search?q=words&server=1  feed search: an OPML list of the folder's feeds whose title or
 *                                 description contains all the words (case ignored)
 *   GET /search?q=words&server=2  news search: an OPML list of one feed, /news?q=words
 *   GET /news?q=words             RSS 2.0 made of the items of all served feeds whose title or
 *                                 description contains all the words
 *
 * Start: java ... com.rosedata.search.FeedSearchServer <folder> [port]   (port 0 = any free
 * port; default 8765, the engine's default search address); it prints the address it bound.
 * From Java: new FeedSearchServer(folder, 0).start(), then getBaseUrl().
 */
package com.rosedata.search;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

public class FeedSearchServer {
    public static final int DEFAULT_PORT = 8765;

    private final File mFolder;
    private final HttpServer mServer;

    /** Binds 127.0.0.1:port (0 = any free port); start() begins serving. */
    public FeedSearchServer(File folder, int port) throws IOException {
        if (!folder.isDirectory())
            throw new IOException("not a folder: " + folder);
        mFolder = folder.getCanonicalFile();
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        mServer.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    serve(exchange);
                } catch (RuntimeException e) {
                    send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
                } finally {
                    exchange.close();
                }
            }
        });
    }

    public void start() {
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    /** "http://127.0.0.1:<port>", without a trailing slash. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    // ------------------------------------------------------------------ requests

    private void serve(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String path = uri.getPath();
        Map<String, String> query = parseQuery(uri.getRawQuery());
        if (!"GET".equals(exchange.getRequestMethod()) && !"HEAD".equals(exchange.getRequestMethod())) {
            send(exchange, 405, "text/plain", "GET only".getBytes(StandardCharsets.UTF_8));
        } else if ("/search".equals(path)) {
            String words = query.containsKey("q") ? query.get("q") : "";
            String server = query.containsKey("server") ? query.get("server") : "1";
            String opml = "2".equals(server) ? newsSearch(words) : feedSearch(words);
            send(exchange, 200, "text/x-opml; charset=UTF-8", opml.getBytes(StandardCharsets.UTF_8));
        } else if ("/news".equals(path)) {
            String words = query.containsKey("q") ? query.get("q") : "";
            send(exchange, 200, "application/rss+xml; charset=UTF-8",
                    newsFeed(words).getBytes(StandardCharsets.UTF_8));
        } else {
            File file = new File(mFolder, path).getCanonicalFile();
            if (!file.getPath().startsWith(mFolder.getPath() + File.separator) || !file.isFile()) {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, contentType(file.getName()), Files.readAllBytes(file.toPath()));
            }
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body)
            throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(status, head ? -1 : body.length);
        if (!head) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    private static String contentType(String name) {
        String n = name.toLowerCase(Locale.US);
        if (n.endsWith(".rss") || n.endsWith(".rdf"))
            return "application/rss+xml";
        if (n.endsWith(".atom"))
            return "application/atom+xml";
        if (n.endsWith(".xml"))
            return "application/xml";
        if (n.endsWith(".opml"))
            return "text/x-opml";
        if (n.endsWith(".png"))
            return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg"))
            return "image/jpeg";
        if (n.endsWith(".gif"))
            return "image/gif";
        if (n.endsWith(".html") || n.endsWith(".htm"))
            return "text/html";
        return "application/octet-stream";
    }

    private static Map<String, String> parseQuery(String raw) throws UnsupportedEncodingException {
        Map<String, String> map = new HashMap<String, String>();
        if (raw == null)
            return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return map;
    }

    // ------------------------------------------------------------------ feeds of the folder

    static class Item {
        String title = "", link = "", description = "", guid = "", author = "", date = "";
    }

    static class Feed {
        String file = "", title = "", link = "", description = "";
        ArrayList<Item> items = new ArrayList<Item>();
    }

    /** Every file of the folder that parses as RSS or Atom, in name order. */
    private ArrayList<Feed> readFeeds() {
        ArrayList<Feed> feeds = new ArrayList<Feed>();
        File[] files = mFolder.listFiles();
        if (files == null)
            return feeds;
        Arrays.sort(files);
        for (File file : files) {
            if (!file.isFile())
                continue;
            try {
                Feed feed = parse(Files.readAllBytes(file.toPath()));
                if (feed != null) {
                    feed.file = file.getName();
                    feeds.add(feed);
                }
            } catch (Exception e) {
                // not a feed: not served as one
            }
        }
        return feeds;
    }

    private static Feed parse(byte[] data) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.setExpandEntityReferences(false);
        try {
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (Exception e) {
            // a parser without the feature: entities stay unexpanded all the same
        }
        DocumentBuilder builder = factory.newDocumentBuilder();
        Document doc = builder.parse(new ByteArrayInputStream(data));
        Element root = doc.getDocumentElement();
        String name = root.getLocalName();
        Feed feed = new Feed();
        if ("rss".equals(name) || "RDF".equals(name)) {
            Element channel = child(root, "channel");
            if (channel != null) {
                feed.title = text(channel, "title");
                feed.link = text(channel, "link");
                feed.description = text(channel, "description");
            }
            NodeList items = root.getElementsByTagNameNS("*", "item");
            for (int i = 0; i < items.getLength(); i++) {
                Element e = (Element) items.item(i);
                Item item = new Item();
                item.title = text(e, "title");
                item.link = text(e, "link");
                item.description = text(e, "description");
                item.guid = text(e, "guid");
                item.author = text(e, "author");
                if (item.author.length() == 0)
                    item.author = text(e, "creator");
                item.date = text(e, "pubDate");
                if (item.date.length() == 0)
                    item.date = rfc822(text(e, "date"));
                feed.items.add(item);
            }
        } else if ("feed".equals(name)) {
            feed.title = text(root, "title");
            feed.description = text(root, "subtitle");
            feed.link = atomLink(root);
            NodeList entries = root.getElementsByTagNameNS("*", "entry");
            for (int i = 0; i < entries.getLength(); i++) {
                Element e = (Element) entries.item(i);
                Item item = new Item();
                item.title = text(e, "title");
                item.link = atomLink(e);
                item.description = text(e, "summary");
                if (item.description.length() == 0)
                    item.description = text(e, "content");
                item.guid = text(e, "id");
                Element author = child(e, "author");
                item.author = author == null ? "" : text(author, "name");
                String date = text(e, "published");
                item.date = rfc822(date.length() > 0 ? date : text(e, "updated"));
                feed.items.add(item);
            }
        } else {
            return null;
        }
        return feed;
    }

    private static Element child(Element parent, String localName) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && localName.equals(n.getLocalName()))
                return (Element) n;
        }
        return null;
    }

    private static String text(Element parent, String localName) {
        Element e = child(parent, localName);
        return e == null ? "" : e.getTextContent().trim();
    }

    private static String atomLink(Element parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && "link".equals(n.getLocalName())) {
                String rel = ((Element) n).getAttribute("rel");
                if (rel.length() == 0 || "alternate".equals(rel))
                    return ((Element) n).getAttribute("href");
            }
        }
        return "";
    }

    /** ISO 8601 to RFC 822; text that is no ISO date is kept as it is. */
    private static String rfc822(String iso) {
        if (iso.length() == 0)
            return "";
        try {
            return DateTimeFormatter.RFC_1123_DATE_TIME.format(OffsetDateTime.parse(iso));
        } catch (RuntimeException e) {
            return iso;
        }
    }

    /** True when every word of the query is in the text, case ignored; no words: false. */
    static boolean matches(String words, String text) {
        String[] parts = words.trim().toLowerCase(Locale.ROOT).split("\\s+");
        if (parts.length == 0 || parts[0].length() == 0)
            return false;
        String t = text.toLowerCase(Locale.ROOT);
        for (String w : parts) {
            if (!t.contains(w))
                return false;
        }
        return true;
    }

    // ------------------------------------------------------------------ answers

    private String feedSearch(String words) {
        StringBuilder sb = opmlStart("Feeds for " + words);
        for (Feed feed : readFeeds()) {
            if (matches(words, feed.title + " " + feed.description)) {
                outline(sb, feed.title.length() > 0 ? feed.title : feed.file,
                        getBaseUrl() + "/" + encodePath(feed.file), feed.description);
            }
        }
        return opmlEnd(sb);
    }

    private String newsSearch(String words) {
        StringBuilder sb = opmlStart("News for " + words);
        if (words.trim().length() > 0) {
            outline(sb, "News: " + words.trim(), newsUrl(words.trim()),
                    "Stories that mention " + words.trim());
        }
        return opmlEnd(sb);
    }

    private String newsUrl(String words) {
        try {
            return getBaseUrl() + "/news?q=" + URLEncoder.encode(words, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private String newsFeed(String words) {
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\">\n<channel>\n");
        sb.append("<title>").append(esc("News: " + words.trim())).append("</title>\n");
        sb.append("<link>").append(esc(newsUrl(words.trim()))).append("</link>\n");
        sb.append("<description>").append(esc("Stories that mention " + words.trim()))
                .append("</description>\n");
        for (Feed feed : readFeeds()) {
            for (Item item : feed.items) {
                if (!matches(words, item.title + " " + item.description))
                    continue;
                sb.append("<item>\n");
                sb.append("<title>").append(esc(item.title)).append("</title>\n");
                if (item.link.length() > 0)
                    sb.append("<link>").append(esc(item.link)).append("</link>\n");
                sb.append("<description>").append(esc(item.description)).append("</description>\n");
                if (item.guid.length() > 0)
                    sb.append("<guid isPermaLink=\"false\">").append(esc(item.guid)).append("</guid>\n");
                if (item.author.length() > 0)
                    sb.append("<author>").append(esc(item.author)).append("</author>\n");
                if (item.date.length() > 0)
                    sb.append("<pubDate>").append(esc(item.date)).append("</pubDate>\n");
                sb.append("<source url=\"").append(esc(getBaseUrl() + "/" + encodePath(feed.file)))
                        .append("\">").append(esc(feed.title)).append("</source>\n");
                sb.append("</item>\n");
            }
        }
        sb.append("</channel>\n</rss>\n");
        return sb.toString();
    }

    private static StringBuilder opmlStart(String title) {
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<opml version=\"1.0\">\n");
        sb.append("<head><title>").append(esc(title)).append("</title></head>\n<body>\n");
        return sb;
    }

    private static void outline(StringBuilder sb, String text, String url, String description) {
        sb.append("<outline text=\"").append(esc(text)).append("\" title=\"").append(esc(text))
                .append("\" type=\"rss\" xmlUrl=\"").append(esc(url))
                .append("\" description=\"").append(esc(description)).append("\"/>\n");
    }

    private static String opmlEnd(StringBuilder sb) {
        return sb.append("</body>\n</opml>\n").toString();
    }

    private static String encodePath(String name) {
        try {
            return URLEncoder.encode(name, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static String esc(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default:
                    if (c < 0x20 && c != '\n' && c != '\r' && c != '\t')
                        break;
                    sb.append(c);
            }
        }
        return sb.toString();
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: FeedSearchServer <folder of feed files> [port]");
            System.exit(2);
        }
        int port = args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_PORT;
        FeedSearchServer server = new FeedSearchServer(new File(args[0]), port);
        server.start();
        System.out.println("Feed search service on " + server.getBaseUrl() + "/ serving "
                + server.mFolder);
        System.out.println("Engine setting: -Dnewsreader.search.url=" + server.getBaseUrl());
    }
}
