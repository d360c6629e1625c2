/* Stand-in for the phone vendor's framework class of this name (part of the device, not of the app). */
package com.htc.widget;

import android.view.View;
import android.widget.Adapter;

/** The vendor's adapter view: its lists implement it, their listeners take it. */
public interface HtcAdapterView<T extends Adapter> {
    interface OnItemClickListener {
        void onItemClick(HtcAdapterView<?> parent, View view, int position, long id);
    }

    interface OnItemLongClickListener {
        boolean onItemLongClick(HtcAdapterView<?> parent, View view, int position, long id);
    }
}
