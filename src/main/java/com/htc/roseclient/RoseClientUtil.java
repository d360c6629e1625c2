/*
 * Turns the column-wise Bundles the engine answers with into lists of Channel and Headline. Each
 * method first fetches every field's array, then walks the id array and copies entry i of each
 * array that is present into item i. The id array alone fixes the item count. Any other array that
 * is present must be at least as long, or the loop throws ArrayIndexOutOfBoundsException.
 */
package com.htc.roseclient;

import android.os.Bundle;

import java.util.ArrayList;

/**
 * Reads the Bundles the engine answers GetChannels and GetHeadlines with. A Bundle holds one
 * array per field under the keys below, all of the same length, entry i of each array belonging
 * to item i. A null Bundle or a missing id array reads as an empty list; any other missing array
 * leaves that field at the item's default.
 */
public class RoseClientUtil {
    public static final String CHANNEL_ID = "channel_id";
    public static final String CHANNEL_PREINSTALL_ID = "preinstall_id";
    public static final String CHANNEL_NAME = "channel_name";
    public static final String CHANNEL_URL = "channel_url";
    /**
     * Entries may be null: a channel without a category.
     */
    public static final String CHANNEL_CATEGORY = "category";
    public static final String CHANNEL_ICON = "channel_icon";
    public static final String CHANNEL_LASTMODIFY = "lastmodify";
    public static final String CHANNEL_REFRESHING = "refreshing";

    /**
     * Headline ids use "_id", while the headline's channel uses the same key string as CHANNEL_ID.
     */
    public static final String HEADLINE_ID = "_id";
    /**
     * Same string as CHANNEL_ID. In a headline Bundle this array holds the channel each headline
     * belongs to; in a channel Bundle it holds the channel's own id.
     */
    public static final String HEADLINE_CHANNEL_ID = "channel_id";
    public static final String HEADLINE_TITLE = "headline_name";
    public static final String HEADLINE_DESCRIPTION = "headline_description";
    public static final String HEADLINE_URL = "headline_url";
    public static final String HEADLINE_AUTHOR = "author";
    public static final String HEADLINE_UPDATETIME = "updatetime";
    public static final String HEADLINE_IMG = "img_path";
    /**
     * The three flags are ints; only 1 counts as set for read and lock, as in RSSUtil.
     */
    public static final String HEADLINE_READ = "readstate";
    public static final String HEADLINE_LOCK = "lockstate";
    public static final String HEADLINE_PREDOWNLOAD = "predownload";

    /**
     * Example: ids {4, 7}, names {"A", null} and no preinstall array give two channels, "A" and
     * "", because setChannelName turns null into "". Both keep preinstall id -1.
     */
    public static ArrayList<Channel> BundleToChannel(Bundle data) {
        ArrayList<Channel> list = new ArrayList<Channel>();
        if (data == null)
            return list;
        int[] id = data.getIntArray(CHANNEL_ID);
        // Without ids there is no item count, so the Bundle reads as empty even if other arrays
        // are present.
        if (id == null)
            return list;
        int[] preinstall = data.getIntArray(CHANNEL_PREINSTALL_ID);
        String[] name = data.getStringArray(CHANNEL_NAME);
        String[] url = data.getStringArray(CHANNEL_URL);
        String[] category = data.getStringArray(CHANNEL_CATEGORY);
        String[] icon = data.getStringArray(CHANNEL_ICON);
        long[] lastmodify = data.getLongArray(CHANNEL_LASTMODIFY);
        int[] refreshing = data.getIntArray(CHANNEL_REFRESHING);
        // The list keeps the engine's order; nothing is sorted or deduplicated, so a repeated id
        // gives two Channels.
        for (int i = 0; i < id.length; i++) {
            Channel channel = new Channel();
            channel.setChannelId(id[i]);
            if (preinstall != null)
                channel.setPreinstallID(preinstall[i]);
            if (name != null)
                channel.setChannelName(name[i]);
            if (url != null)
                channel.setChannelURL(url[i]);
            // Null entries are copied as they are, which leaves that channel ungrouped.
            if (category != null)
                channel.setChannelCategory(category[i]);
            // setIcon has no null guard, so a null entry here makes getIcon return null rather
            // than "".
            if (icon != null)
                channel.setIcon(icon[i]);
            if (lastmodify != null)
                channel.setLastModifyTime(lastmodify[i]);
            if (refreshing != null)
                channel.setChannelRefreshing(refreshing[i]);
            list.add(channel);
        }
        return list;
    }

    /**
     * Same column walk as BundleToChannel. A Headline's fields are set only from arrays that
     * exist.
     */
    public static ArrayList<Headline> BundleToHeadline(Bundle data) {
        ArrayList<Headline> list = new ArrayList<Headline>();
        if (data == null)
            return list;
        int[] id = data.getIntArray(HEADLINE_ID);
        if (id == null)
            return list;
        int[] channel = data.getIntArray(HEADLINE_CHANNEL_ID);
        String[] title = data.getStringArray(HEADLINE_TITLE);
        String[] description = data.getStringArray(HEADLINE_DESCRIPTION);
        String[] url = data.getStringArray(HEADLINE_URL);
        String[] author = data.getStringArray(HEADLINE_AUTHOR);
        long[] updatetime = data.getLongArray(HEADLINE_UPDATETIME);
        String[] img = data.getStringArray(HEADLINE_IMG);
        int[] read = data.getIntArray(HEADLINE_READ);
        int[] lock = data.getIntArray(HEADLINE_LOCK);
        int[] predownload = data.getIntArray(HEADLINE_PREDOWNLOAD);
        for (int i = 0; i < id.length; i++) {
            Headline headline = new Headline();
            headline.setId(id[i]);
            if (channel != null)
                headline.setChannelId(channel[i]);
            // Title and image are also skipped for null entries, so such a headline keeps
            // Headline's own starting value rather than null.
            if (title != null && title[i] != null)
                headline.setTitle(title[i]);
            if (description != null)
                headline.setDescription(description[i]);
            if (url != null)
                headline.setHeadlineURL(url[i]);
            if (author != null)
                headline.setAuthor(author[i]);
            if (updatetime != null)
                headline.setUpdateTime(updatetime[i]);
            if (img != null && img[i] != null)
                headline.setImg(img[i]);
            // Only 1 maps to true, so 0, 2 or -1 all read as unread or unlocked. Predownload is
            // copied as a raw int.
            if (read != null)
                headline.setReadMark(read[i] == 1);
            if (lock != null)
                headline.setLocked(lock[i] == 1);
            if (predownload != null)
                headline.setPredownload(predownload[i]);
            list.add(headline);
        }
        return list;
    }
}
