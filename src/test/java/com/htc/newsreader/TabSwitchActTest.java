/*
 * Starts the launcher and checks its three tabs in order, Subscriptions, Starred and Keywords,
 * with the first selected and SubscribeAct running. It then switches once by clicking a tab and
 * once through the static setTab, checking each time that the local activity manager runs the
 * matching screen.
 */
package com.htc.newsreader;

import android.app.ActivityGroup;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The start: the launcher shows three tabs, each running its own screen. */
@RunWith(RobolectricTestRunner.class)
public class TabSwitchActTest {
    @Test
    public void threeTabs() throws Exception {
        ActivityController<TabSwitchAct> controller = Robolectric.buildActivity(TabSwitchAct.class).setup();
        TabSwitchAct act = controller.get();
        ViewGroup tabs = (ViewGroup) act.findViewById(android.R.id.tabs);
        assertEquals(3, tabs.getChildCount());
        assertEquals("Subscriptions", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("Starred", ((TextView) tabs.getChildAt(1)).getText().toString());
        assertEquals("Keywords", ((TextView) tabs.getChildAt(2)).getText().toString());
        // The cast shows TabSwitchAct is an ActivityGroup, whose LocalActivityManager runs the
        // selected tab's activity.
        assertTrue(((ActivityGroup) act).getLocalActivityManager().getCurrentActivity() instanceof SubscribeAct);
        assertTrue(tabs.getChildAt(0).isSelected());

        tabs.getChildAt(1).performClick();
        assertTrue(act.getLocalActivityManager().getCurrentActivity() instanceof StarAct2);
        // setTab is static yet reaches the running launcher, selecting the tab just as the click
        // does.
        TabSwitchAct.setTab(2);
        assertTrue(act.getLocalActivityManager().getCurrentActivity() instanceof AddKeyWordAct);
        assertTrue(tabs.getChildAt(2).isSelected());
        controller.pause().stop().destroy();
    }
}
