package com.htc.roseclient;

import java.io.Serializable;

/**
 * One feed as the engine reports it: a subscribed channel (GetChannels 1) or a catalog entry
 * (GetChannels 2). A catalog entry keeps the id of the channel made from it, or -1 while it is not
 * subscribed, and its own row id in mPreinstallID.
 */
public class Channel implements Serializable{
    /**
     * Changing this breaks reading Channels serialized earlier.
     */
    private static final long serialVersionUID = 5470927137602354122L;
    /**
     * Stays -1 until setChannelId is called, like Headline's id. A channel made with only a name
     * (a category header in the catalog list) keeps -1.
     */
    private int mChannelID = -1;
    private int mPreinstallID = -1;
    private String mChannelName = "";
    private String mChannelURL = "";
    /**
     * Null when the engine sends no category, which is how the catalog says it is not grouped.
     */
    private String mChannelCategory = null;
    private String mIcon = "";
    private long mLastModifyTime = 0;
    /**
     * 0 idle, 1 refresh requested, 2 being fetched.
     */
    private int mRefreshing = 0;

    public Channel(){
        
    }

    public Channel(String name){
        setChannelName(name);
    }

    public int getChannelId() {
        return mChannelID;
    }

    public void setChannelId(int id) {
        mChannelID = id;
    }

    public int getPreinstallID() {
        return mPreinstallID;
    }

    public void setPreinstallID(int id) {
        mPreinstallID = id;
    }

    public String getChannelName() {
        return mChannelName;
    }

    public void setChannelName(String name) {
        // Null becomes "", so name comparisons never meet a null.
        this.mChannelName = name == null ? "" : name;
    }

    public String getChannelURL() {
        return mChannelURL;
    }

    public void setChannelURL(String url) {
        this.mChannelURL = url == null ? "" : url;
    }

    public String getChannelCategory() {
        return mChannelCategory;
    }

    public void setChannelCategory(String category) {
        this.mChannelCategory = category;
    }

    public String getIcon() {
        return mIcon;
    }

    public void setIcon(String path) {
        mIcon = path;
    }

    public long getLastModifyTime() {
        return mLastModifyTime;
    }

    public void setLastModifyTime(long time) {
        mLastModifyTime = time;
    }

    public int getChannelRefreshing() {
        return mRefreshing;
    }

    public void setChannelRefreshing(int refreshing) {
        mRefreshing = refreshing;
    }
}
