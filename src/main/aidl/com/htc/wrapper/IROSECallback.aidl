package com.htc.wrapper;

/** Results the news engine reports back to its client. */
interface IROSECallback {
    void onInitComplete(int Err);
    void onChannelReceive(int taskId, int Err);
    void onChannelRefresh(int taskId, int channelId);
    void onOPMLResult(int taskId, int Err);
    void onSearchRecvedOne(int taskId, String siteName, String siteUrl, String description);
    void onSearchRecvedResult(int taskId, int Err);
}
