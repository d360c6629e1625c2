/* Stand-in for the phone vendor's framework class of this name (part of the device, not of the app). */
package com.htc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;

/** An ExpandableListView that hands the vendor listener types on. */
public class HtcExpandableListView extends ExpandableListView implements HtcAdapterView<ListAdapter>, HtcAbsListView {
    public interface OnChildClickListener {
        boolean onChildClick(HtcExpandableListView parent, View v, int groupPosition, int childPosition, long id);
    }

    public HtcExpandableListView(Context context) {
        super(context);
    }

    public HtcExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnChildClickListener(final OnChildClickListener l) {
        setOnChildClickListener((ExpandableListView.OnChildClickListener)
                (parent, v, group, child, id) -> l.onChildClick(this, v, group, child, id));
    }

    public void setOnItemClickListener(final HtcAdapterView.OnItemClickListener l) {
        setOnItemClickListener((android.widget.AdapterView.OnItemClickListener)
                (parent, view, position, id) -> l.onItemClick(this, view, position, id));
    }

    public void setTopBorderHeight(int height) {
    }

    public void setBottomBorderHeight(int height) {
    }
}
