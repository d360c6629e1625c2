/* Stand-in for the phone vendor's framework class of this name (part of the device, not of the app). */
package com.htc.widget;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The vendor's tab host: one indicator a tab in the tab bar (label, icon, and the selected icon and
 * background on the current tab); the current tab's activity runs in the content frame.
 */
public class TabSwitchHost {
    private final ViewGroup tabs;
    private final FrameLayout content;
    private final LocalActivityManager manager;
    private final ArrayList<TabSpec> specs = new ArrayList<TabSpec>();
    private int current = -1;

    public TabSwitchHost(ViewGroup tabs, FrameLayout content, LocalActivityManager manager) {
        this.tabs = tabs;
        this.content = content;
        this.manager = manager;
    }

    public TabSpec newTabSpec(String tag) {
        return new TabSpec(tag);
    }

    public void addTab(TabSpec spec) {
        final int index = specs.size();
        specs.add(spec);
        spec.indicator = new TextView(tabs.getContext());
        spec.indicator.setText(spec.label);
        spec.indicator.setGravity(Gravity.CENTER);
        spec.indicator.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setCurrentTab(index);
            }
        });
        tabs.addView(spec.indicator, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        showIndicator(spec, false);
        if (current == -1) {
            setCurrentTab(0);
        }
    }

    public void setCurrentTab(int index) {
        if (index == current || index < 0 || index >= specs.size()) {
            return;
        }
        if (current != -1) {
            showIndicator(specs.get(current), false);
        }
        current = index;
        TabSpec spec = specs.get(index);
        showIndicator(spec, true);
        View view = manager.startActivity(spec.tag, spec.intent).getDecorView();
        content.removeAllViews();
        content.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private static void showIndicator(TabSpec spec, boolean selected) {
        spec.indicator.setSelected(selected);
        spec.indicator.setCompoundDrawablesWithIntrinsicBounds(null, selected ? spec.selectedIcon : spec.icon, null, null);
        spec.indicator.setBackground(selected ? spec.background : null);
    }

    public static class TabSpec {
        final String tag;
        CharSequence label;
        Drawable icon;
        Drawable selectedIcon;
        Drawable background;
        Intent intent;
        TextView indicator;

        TabSpec(String tag) {
            this.tag = tag;
        }

        public TabSpec setIndicator(CharSequence label, Drawable icon, Drawable selectedIcon, Drawable background) {
            this.label = label;
            this.icon = icon;
            this.selectedIcon = selectedIcon;
            this.background = background;
            return this;
        }

        public TabSpec setContent(Intent intent) {
            this.intent = intent;
            return this;
        }
    }
}
