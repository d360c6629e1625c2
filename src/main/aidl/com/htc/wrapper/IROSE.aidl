package com.htc.wrapper;

import android.os.Bundle;
import com.htc.wrapper.IROSECallback;

/** The news engine service, bound by action com.htc.wrapper.newsservice. Request codes: RSSUtil. */
interface IROSE {
    void Init(IROSECallback cb);
    void Unbind();
    int AddChannel(IROSECallback cb, String path);
    boolean AddChannelInternal(String channel_name, String path, String category_name);
    int RefreshChannel(IROSECallback cb, int id);
    boolean stopRefreshChannel(int channel_id);
    int[] getRefreshChannelIdList();
    int getRefreshingChannelId();
    int startExportOPML(IROSECallback cb, String file_path, in int[] channel_ids);
    int startImportOPML(IROSECallback cb, String file_path);
    int searchFeed(IROSECallback cb, String feed, int iFlag);
    Bundle GetChannels(int code);
    Bundle GetHeadlines(int id, int code, String str);
    int GetInfo(int code, int id, String str);
    boolean SetInfo(int code, int id, int value, String str);
    void preInstall(String path);
    void insertPreinstallChannel(String name, String path, String category, String ico);
    boolean addPreinstallChannel(int id);
    boolean DeleteChannel(int id);
    boolean DeleteHeadline(int id);
    boolean AddTagMap(String tag, int headLineID);
    boolean DeleteTagMap(String tag, int headLineID);
    boolean DeleteKeywordMap(String keyword, int headLineID);
    String[] GetTagsOrKeywords(int code, int id);
    boolean cancelTask(int taskID);
}
