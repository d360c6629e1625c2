/* Stand-in for the phone vendor's framework class of this name (part of the device, not of the app). */
package com.htc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/** A ListView that hands the vendor listener types on; border heights are drawing hints only. */
public class HtcListView extends ListView implements HtcAdapterView<ListAdapter>, HtcAbsListView {
    public HtcListView(Context context) {
        super(context);
    }

    public HtcListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnItemClickListener(final HtcAdapterView.OnItemClickListener l) {
        setOnItemClickListener((android.widget.AdapterView.OnItemClickListener) (parent, view, position, id) -> l.onItemClick(this, view, position, id));
    }

    public void setOnItemLongClickListener(final HtcAdapterView.OnItemLongClickListener l) {
        setOnItemLongClickListener((android.widget.AdapterView.OnItemLongClickListener) (parent, view, position, id) -> l.onItemLongClick(this, view, position, id));
    }

    public void setOnScrollListener(final HtcAbsListView.OnScrollListener l) {
        setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                l.onScrollStateChanged(HtcListView.this, scrollState);
            }

            public void onScroll(AbsListView view, int first, int visible, int total) {
                l.onScroll(HtcListView.this, first, visible, total);
            }
        });
    }

    public void setTopBorderHeight(int height) {
    }

    public void setBottomBorderHeight(int height) {
    }
}
