/* Stand-in for the phone vendor's framework class of this name (part of the device, not of the app). */
package com.htc.widget;

import android.app.ActivityGroup;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/** An activity whose content view holds a tab bar (android:id/tabs) and the tab content (android:id/tabcontent). */
public class TabSwitchActivity extends ActivityGroup {
    private TabSwitchHost host;

    public TabSwitchHost getTabHost() {
        if (host == null) {
            host = new TabSwitchHost((ViewGroup) findViewById(android.R.id.tabs),
                    (FrameLayout) findViewById(android.R.id.tabcontent), getLocalActivityManager());
        }
        return host;
    }
}
