/*
 * Holds the site name, feed URL and description of one feed search result, with plain getters and
 * setters.
 */
package com.htc.newsreader;

public class SearchFeedResultItem {

	String siteName = "";
	String siteUrl = "";
    String description ="";

	SearchFeedResultItem(String sName, String sUrl, String channelDescription) {
		setSite(sName);
		setUrl(sUrl);
		setDescription(channelDescription);
		// Logged only when Const.showLog is on.
		NewsReaderUtil.myLog(" site " + sName + " url " + sUrl+" des "+ channelDescription);
	}

	public void setSite(String name) {
		siteName = name;
	}
	
	public void setUrl(String url) {
		siteUrl = url;
	}
	
	public void setDescription(String des) {
		description = des;
	}

	public String getSite() {
		return siteName;
	}
    
	public String getUrl() {
		return siteUrl;
	}
	
	public String getDescription() {
		return description;
	}
	
}
