/*
 * Serializable value object for one feed headline: ids, text, read and lock flags, podcast
 * enclosure, image path, download state and an optional GeoItem. GeoItem parses a
 * "latitudes|longitudes" string of comma-separated integers into two lists, and its toString
 * writes the same format back. Most members are plain getters and setters. A few setters turn null
 * into " " or "", and getHeadlineURL strips the leading spaces from what it returns.
 */
package com.htc.roseclient;

import java.io.Serializable;
import java.util.ArrayList;

public class Headline implements Serializable{
    /**
     * Geographic data held as parallel integer lists; the type is GEO_POINT or GEO_LINE.
     */
    public static class GeoItem implements Serializable{
        public static final int GEO_POINT = 0;
        public static final int GEO_LINE = 1;
        private static final long serialVersionUID = 7786265642701384377L;
        private int type = GEO_POINT;
        private ArrayList<Integer> latitude = new ArrayList<Integer>();
        private ArrayList<Integer> longitude = new ArrayList<Integer>();
        public GeoItem(){
            
        }
        /**
         * "10,20|30,40" gives latitude [10, 20], longitude [30, 40] and type GEO_LINE. Null, blank
         * input or anything without exactly one '|' returns early, leaving empty lists and
         * GEO_POINT. A token that is not an integer makes Integer.valueOf throw
         * NumberFormatException.
         */
        public GeoItem(String geoInfo){
            if (geoInfo == null || geoInfo.trim().length() <= 0)
                return;
            String[] tmp = geoInfo.split("\\|");
            if (tmp == null || tmp.length != 2)
                return;
            String[] strLatitude = tmp[0].split(",");
            if (strLatitude == null || strLatitude.length <= 0)
                return;
            String[] strLongitude = tmp[1].split(",");
            if (strLongitude == null || strLongitude.length <= 0)
                return;
            latitude.clear();
            longitude.clear();
            for (String t : strLatitude){
                latitude.add(Integer.valueOf(t));
            }
            for (String t : strLongitude){
                longitude.add(Integer.valueOf(t));
            }
            // Only the longitude count decides the type; one value or none means a point.
            if (longitude.size() <= 1){
                type = GEO_POINT;
            }
            else{
                type = GEO_LINE;
            }
        }
        
        @Override
        public String toString(){
            String geoinfo = "";
            for (int i = 0; i < latitude.size(); i++) {
                geoinfo += latitude.get(i);
                if (i < latitude.size() - 1)
                    geoinfo += ",";
            }
            geoinfo += "|";
            for (int i = 0; i < longitude.size(); i++) {
                geoinfo += longitude.get(i);
                if (i < longitude.size() - 1)
                    geoinfo += ",";
            }
            return geoinfo;
        }
        public int getType() {
            return type;
        }
        public void setType(int type) {
            this.type = type;
        }
        /**
         * Returns the live list, so changes made through it alter this item. setLatitude stores
         * the caller's list itself.
         */
        public ArrayList<Integer> getLatitude() {
            return latitude;
        }
        public void setLatitude(ArrayList<Integer> latitude) {
            this.latitude = latitude;
        }
        public ArrayList<Integer> getLongitude() {
            return longitude;
        }
        public void setLongitude(ArrayList<Integer> longitude) {
            this.longitude = longitude;
        }
    }
    private static final long serialVersionUID = 2690415837719441012L;
    /**
     * Both ids start at -1 until set.
     */
    private int mID = -1;
    private int mChannelID = -1;
    private String mTitle = "";
    private String mDescription = "";
    private String mHeadlineURL = "";
    private String mAuthor = "";
    private boolean mReadMark = false;
    private boolean mLocked = false;
    private boolean mIsPodCast = false;
    private boolean mIsGEO = false;
    private String mEnclosureURL = "";
    private long mEnclosureLength = 0;
    private String mEnclosureType = "";
    /**
     * Public and null by default, so callers must check it before use.
     */
    public GeoItem mGEOItem = null;
    private long mUpdateTime = 0;
    private String mImg = "";
    private int mPredownload = 0;
    private boolean mIsdownloading = false;

    public int getId() {
        return mID;
    }

    public void setId(int id) {
        mID = id;
    }

    public void setImg(String path) {
        mImg = path;
    }

    public String getImg() {
        return mImg;
    }

    public int getChannelId() {
        return mChannelID;
    }

    public void setChannelId(int channelId) {
        this.mChannelID = channelId;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String headlineName) {
        this.mTitle = headlineName;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        // Null is stored as a single space, unlike setAuthor, which stores "".
        this.mDescription = description == null ? " " : description;
    }

    public String getHeadlineURL() {
        String finalURL = new String(mHeadlineURL);
        int count = 1;
        while(finalURL.startsWith(" "))
        {
            finalURL = new String(mHeadlineURL.substring(count));
            count++;
        }
        return finalURL;
    }

    public void setHeadlineURL(String headlineURL) {
        this.mHeadlineURL = headlineURL == null ? " " : headlineURL;
    }

    public boolean isReadMark() {
        return mReadMark;
    }

    public void setReadMark(boolean readMark) {
        this.mReadMark = readMark;
    }

    /**
     * Returns the stored int flag as is, despite the boolean-style name.
     */
    public int isPredownload() {
        return mPredownload;
    }

    public void setPredownload(int download) {
        this.mPredownload = download;
    }

    public boolean isLocked() {
        return mLocked;
    }

    public void setLocked(boolean locked) {
        this.mLocked = locked;
    }

    public long getUpdateTime() {
        return mUpdateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.mUpdateTime = updateTime;
    }

    public String getAuthor() {
        return mAuthor;
    }

    public void setAuthor(String author) {
        this.mAuthor = author == null ? "" : author;
    }
    
    /**
     * The enclosure setters store null unchanged, unlike the text setters above.
     */
    public void setEnclosure_url(String enclosure_url) {
        mEnclosureURL = enclosure_url;
    }

    public String getEnclosure_url() {
        return mEnclosureURL;
    }

    public void setEnclosure_length(long enclosure_length) {
        mEnclosureLength = enclosure_length;
    }

    public long getEnclosure_length() {
        return mEnclosureLength;
    }

    public void setEnclosure_type(String enclosure_type) {
        mEnclosureType = enclosure_type;
    }

    public String getEnclosure_type() {
        return mEnclosureType;
    }
    
    public GeoItem getGeoItem() {
        return mGEOItem;
    }

    public void setGeoItem(GeoItem item) {
        this.mGEOItem = item;
    }

    public void setPodCast(boolean podCast) {
        this.mIsPodCast = podCast;
    }

    public boolean isPodCast() {
        return mIsPodCast;
    }

    public void setDownloading(boolean on) {
        this.mIsdownloading = on;
    }

    public boolean isDownloading() {
        return mIsdownloading;
    }
    
    public void setGeo(boolean geo) {
        this.mIsGEO = geo;
    }

    public boolean isGeo() {
        return mIsGEO;
    }
}
