/*
 * Part of the stand-in for the phone's separate RSS engine (see NewsEngine): reads an RSS 2.0,
 * RSS 1.0 (RDF) or Atom document with Android's XmlPullParser, and reads OPML outlines.
 */
package com.htc.wrapper;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class FeedParser {

    /** Thrown when the document parses but is no feed (or no OPML), or does not parse at all. */
    static class NotFeedException extends Exception {
        NotFeedException(String message) {
            super(message);
        }
    }

    static class Item {
        String title = "";
        String description = "";
        String link = "";
        String guid = "";
        String author = "";
        long time = 0;
        String imageUrl = "";

        /** The key a stored headline is matched by: its link, else its guid, else its title. */
        String key() {
            if (link.length() > 0)
                return link;
            if (guid.length() > 0)
                return guid;
            return title;
        }
    }

    static class Feed {
        String title = "";
        String link = "";
        String description = "";
        String iconUrl = "";
        ArrayList<Item> items = new ArrayList<Item>();
    }

    /** One OPML outline that names a feed, with the text of the outline enclosing it. */
    static class Outline {
        String category = "";
        String text = "";
        String xmlUrl = "";
        String description = "";
        String icon = "";
    }

    private static final String NS_MEDIA = "http://search.yahoo.com/mrss/";
    private static final Pattern IMG_SRC = Pattern.compile(
            "<img[^>]+src\\s*=\\s*[\"']([^\"']+)[\"']", Pattern.CASE_INSENSITIVE);

    private static XmlPullParser newParser(InputStream in) throws XmlPullParserException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(in, null);
        return parser;
    }

    static Feed parseFeed(InputStream in) throws IOException, NotFeedException {
        try {
            XmlPullParser parser = newParser(in);
            int type = parser.next();
            while (type != XmlPullParser.START_TAG) {
                if (type == XmlPullParser.END_DOCUMENT)
                    throw new NotFeedException("empty document");
                type = parser.next();
            }
            String root = parser.getName();
            Feed feed = new Feed();
            if ("rss".equals(root) || "RDF".equals(root)) {
                readRss(parser, feed);
            } else if ("feed".equals(root)) {
                readAtom(parser, feed);
            } else {
                throw new NotFeedException("root element <" + root + "> is no feed");
            }
            if (feed.title.length() == 0 && feed.items.isEmpty())
                throw new NotFeedException("feed without title and items");
            return feed;
        } catch (XmlPullParserException e) {
            throw new NotFeedException(e.getMessage());
        }
    }

    /** RSS 2.0 and RSS 1.0: channel fields, image, and items (inside channel or beside it). */
    private static void readRss(XmlPullParser parser, Feed feed)
            throws IOException, XmlPullParserException {
        int depth = parser.getDepth();
        int type;
        while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
            if (type == XmlPullParser.END_TAG && parser.getDepth() == depth)
                break;
            if (type != XmlPullParser.START_TAG)
                continue;
            String name = parser.getName();
            // Fields of the channel sit two levels down in RSS 2.0 (rss/channel/x) and RDF.
            boolean channelLevel = parser.getDepth() == depth + 2;
            if ("item".equals(name)) {
                feed.items.add(readRssItem(parser));
            } else if ("image".equals(name)) {
                String url = readImageUrl(parser);
                if (feed.iconUrl.length() == 0)
                    feed.iconUrl = url;
            } else if (channelLevel && "title".equals(name)) {
                feed.title = readText(parser).trim();
            } else if (channelLevel && "link".equals(name)) {
                feed.link = readText(parser).trim();
            } else if (channelLevel && "description".equals(name)) {
                feed.description = readText(parser).trim();
            }
        }
    }

    private static String readImageUrl(XmlPullParser parser)
            throws IOException, XmlPullParserException {
        String url = attr(parser, "resource");
        int depth = parser.getDepth();
        int type;
        while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
            if (type == XmlPullParser.END_TAG && parser.getDepth() == depth)
                break;
            if (type == XmlPullParser.START_TAG && "url".equals(parser.getName()))
                url = readText(parser).trim();
        }
        return url;
    }

    private static Item readRssItem(XmlPullParser parser)
            throws IOException, XmlPullParserException {
        Item item = new Item();
        String encoded = "";
        int depth = parser.getDepth();
        int type;
        while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
            if (type == XmlPullParser.END_TAG && parser.getDepth() == depth)
                break;
            if (type != XmlPullParser.START_TAG)
                continue;
            String name = parser.getName();
            String ns = parser.getNamespace();
            if ("title".equals(name)) {
                item.title = readText(parser).trim();
            } else if ("description".equals(name)) {
                item.description = readText(parser).trim();
            } else if ("encoded".equals(name)) {
                encoded = readText(parser).trim();
            } else if ("link".equals(name)) {
                item.link = readText(parser).trim();
            } else if ("guid".equals(name)) {
                item.guid = readText(parser).trim();
            } else if ("author".equals(name) || "creator".equals(name)) {
                item.author = readText(parser).trim();
            } else if ("pubDate".equals(name) || "date".equals(name)) {
                item.time = parseDate(readText(parser).trim());
            } else if ("enclosure".equals(name)) {
                String mime = attr(parser, "type");
                if (mime.startsWith("image/") && item.imageUrl.length() == 0)
                    item.imageUrl = attr(parser, "url");
            } else if (NS_MEDIA.equals(ns) && ("thumbnail".equals(name) || "content".equals(name))) {
                String mime = attr(parser, "type");
                if (("thumbnail".equals(name) || mime.startsWith("image/")
                        || "image".equals(attr(parser, "medium"))) && item.imageUrl.length() == 0)
                    item.imageUrl = attr(parser, "url");
            }
        }
        if (item.description.length() == 0)
            item.description = encoded;
        // A guid that is a permalink stands in for a missing link.
        if (item.link.length() == 0 && item.guid.startsWith("http"))
            item.link = item.guid;
        finishItem(item, encoded);
        return item;
    }

    private static void readAtom(XmlPullParser parser, Feed feed)
            throws IOException, XmlPullParserException {
        int depth = parser.getDepth();
        int type;
        while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
            if (type == XmlPullParser.END_TAG && parser.getDepth() == depth)
                break;
            if (type != XmlPullParser.START_TAG)
                continue;
            String name = parser.getName();
            if ("entry".equals(name)) {
                feed.items.add(readAtomEntry(parser));
            } else if (parser.getDepth() != depth + 1) {
                continue;
            } else if ("title".equals(name)) {
                feed.title = readText(parser).trim();
            } else if ("subtitle".equals(name)) {
                feed.description = readText(parser).trim();
            } else if ("link".equals(name)) {
                String rel = attr(parser, "rel");
                if (rel.length() == 0 || "alternate".equals(rel))
                    feed.link = attr(parser, "href");
            } else if ("icon".equals(name) || "logo".equals(name)) {
                String url = readText(parser).trim();
                if (feed.iconUrl.length() == 0 || "icon".equals(name))
                    feed.iconUrl = url;
            }
        }
    }

    private static Item readAtomEntry(XmlPullParser parser)
            throws IOException, XmlPullParserException {
        Item item = new Item();
        String content = "";
        long updated = 0;
        int depth = parser.getDepth();
        int type;
        while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
            if (type == XmlPullParser.END_TAG && parser.getDepth() == depth)
                break;
            if (type != XmlPullParser.START_TAG)
                continue;
            String name = parser.getName();
            String ns = parser.getNamespace();
            if ("title".equals(name)) {
                item.title = readText(parser).trim();
            } else if ("summary".equals(name)) {
                item.description = readText(parser).trim();
            } else if ("content".equals(name) && !NS_MEDIA.equals(ns)) {
                content = readText(parser).trim();
            } else if ("link".equals(name)) {
                String rel = attr(parser, "rel");
                if (rel.length() == 0 || "alternate".equals(rel)) {
                    item.link = attr(parser, "href");
                } else if ("enclosure".equals(rel) && attr(parser, "type").startsWith("image/")
                        && item.imageUrl.length() == 0) {
                    item.imageUrl = attr(parser, "href");
                }
            } else if ("id".equals(name)) {
                item.guid = readText(parser).trim();
            } else if ("name".equals(name)) {
                // author/name
                item.author = readText(parser).trim();
            } else if ("published".equals(name)) {
                item.time = parseDate(readText(parser).trim());
            } else if ("updated".equals(name)) {
                updated = parseDate(readText(parser).trim());
            } else if (NS_MEDIA.equals(ns) && "thumbnail".equals(name)
                    && item.imageUrl.length() == 0) {
                item.imageUrl = attr(parser, "url");
            }
        }
        if (item.time == 0)
            item.time = updated;
        if (item.description.length() == 0)
            item.description = content;
        finishItem(item, content);
        return item;
    }

    /** Takes the item's image from the first img tag of its text when the feed names none. */
    private static void finishItem(Item item, String moreText) {
        if (item.imageUrl.length() == 0) {
            Matcher m = IMG_SRC.matcher(item.description + " " + moreText);
            if (m.find())
                item.imageUrl = m.group(1);
        }
    }

    /**
     * All text under the current element up to its end tag. Markup inside it (XHTML content) is
     * kept as tags, so the app's own HTML clean-up treats it like escaped HTML.
     */
    private static String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        StringBuilder sb = new StringBuilder();
        int depth = parser.getDepth();
        int type;
        while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
            if (type == XmlPullParser.END_TAG) {
                if (parser.getDepth() == depth)
                    break;
                sb.append("</").append(parser.getName()).append('>');
            } else if (type == XmlPullParser.START_TAG) {
                sb.append('<').append(parser.getName()).append('>');
            } else if (type == XmlPullParser.TEXT) {
                sb.append(parser.getText());
            }
        }
        return sb.toString();
    }

    private static String attr(XmlPullParser parser, String name) {
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            if (name.equals(parser.getAttributeName(i))) {
                String value = parser.getAttributeValue(i);
                return value == null ? "" : value.trim();
            }
        }
        return "";
    }

    private static final String[] DATE_FORMATS = {
        "EEE, d MMM yyyy HH:mm:ss Z",
        "EEE, d MMM yyyy HH:mm:ss z",
        "EEE, d MMM yyyy HH:mm Z",
        "EEE, d MMM yyyy HH:mm z",
        "d MMM yyyy HH:mm:ss Z",
        "d MMM yyyy HH:mm:ss z",
        "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
        "yyyy-MM-dd'T'HH:mm:ssXXX",
        "yyyy-MM-dd'T'HH:mmXXX",
        "yyyy-MM-dd'T'HH:mm:ss",
        "yyyy-MM-dd",
    };

    /** Milliseconds of an RFC 822 or ISO 8601 date; 0 when none of the forms fits. */
    static long parseDate(String text) {
        if (text.length() == 0)
            return 0;
        for (String format : DATE_FORMATS) {
            SimpleDateFormat f = new SimpleDateFormat(format, Locale.US);
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            f.setLenient(false);
            ParsePosition pos = new ParsePosition(0);
            Date d = f.parse(text, pos);
            if (d != null && pos.getIndex() == text.length())
                return d.getTime();
        }
        return 0;
    }

    /**
     * The outlines of an OPML document that carry an xmlUrl; an enclosing outline without one is
     * their category. Throws NotFeedException for a document that is no OPML.
     */
    static ArrayList<Outline> parseOpml(InputStream in) throws IOException, NotFeedException {
        ArrayList<Outline> list = new ArrayList<Outline>();
        try {
            XmlPullParser parser = newParser(in);
            ArrayList<String> categories = new ArrayList<String>();
            boolean rootSeen = false;
            int type;
            while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
                if (type == XmlPullParser.START_TAG) {
                    if (!rootSeen) {
                        rootSeen = true;
                        if (!"opml".equals(parser.getName()))
                            throw new NotFeedException("root element <" + parser.getName()
                                    + "> is no OPML");
                    }
                    if (!"outline".equals(parser.getName()))
                        continue;
                    String text = attr(parser, "text");
                    if (text.length() == 0)
                        text = attr(parser, "title");
                    String xmlUrl = attr(parser, "xmlUrl");
                    if (xmlUrl.length() > 0) {
                        Outline o = new Outline();
                        o.category = categories.isEmpty() ? "" : categories.get(categories.size() - 1);
                        o.text = text.length() > 0 ? text : xmlUrl;
                        o.xmlUrl = xmlUrl;
                        o.description = attr(parser, "description");
                        o.icon = attr(parser, "icon");
                        list.add(o);
                        categories.add(o.category);
                    } else {
                        categories.add(text);
                    }
                } else if (type == XmlPullParser.END_TAG && "outline".equals(parser.getName())) {
                    categories.remove(categories.size() - 1);
                }
            }
            if (!rootSeen)
                throw new NotFeedException("empty document");
        } catch (XmlPullParserException e) {
            throw new NotFeedException(e.getMessage());
        }
        return list;
    }
}
