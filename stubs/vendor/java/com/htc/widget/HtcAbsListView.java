/* Stand-in for the phone vendor's framework class of this name (part of the device, not of the app). */
package com.htc.widget;

/** The vendor's scrolling list: its lists implement it, scroll listeners take it. */
public interface HtcAbsListView {
    interface OnScrollListener {
        void onScrollStateChanged(HtcAbsListView view, int scrollState);

        void onScroll(HtcAbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }
}
