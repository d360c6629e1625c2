/* Stand-in for the phone's activity manager where an activity group embeds activities (the tab
 * host): Robolectric cannot launch embedded activities, so each one is run through Robolectric's
 * own activity controller, kept by its id, and its window handed back for the group to show. */
package com.htc.device;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;

@Implements(LocalActivityManager.class)
public class DeviceLocalActivityManager {
    private final HashMap<String, ActivityController<? extends Activity>> activities =
            new HashMap<String, ActivityController<? extends Activity>>();
    private Activity current;
    private ActivityController<? extends Activity> resumed;

    /** As in the group's single mode: the tab left is paused, the tab shown is resumed. */
    @Implementation
    protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
        ActivityController<? extends Activity> controller = activities.get(id);
        if (resumed != null && resumed != controller) {
            resumed.pause();
        }
        if (controller == null) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            controller = Robolectric.buildActivity(type, intent).create().start().postCreate(null).resume();
            activities.put(id, controller);
        } else if (resumed != controller) {
            controller.resume();
        }
        resumed = controller;
        current = controller.get();
        return current.getWindow();
    }

    /** The group comes back to the front (e.g. from a screen it started): its shown tab resumes. */
    @Implementation
    protected void dispatchResume() {
        for (ActivityController<? extends Activity> controller : activities.values()) {
            if (controller.get() == current && resumed == null) {
                controller.resume();
                resumed = controller;
            }
        }
    }

    @Implementation
    protected void dispatchPause(boolean finishing) {
        if (resumed != null) {
            resumed.pause();
            resumed = null;
        }
    }

    @Implementation
    protected Activity getCurrentActivity() {
        return current;
    }

    @Implementation
    protected Activity getActivity(String id) {
        return activities.containsKey(id) ? activities.get(id).get() : null;
    }

    /** The group is destroyed: so are the activities it embeds. */
    @Implementation
    protected void dispatchDestroy(boolean finishing) {
        for (ActivityController<? extends Activity> controller : activities.values()) {
            controller.pause().stop().destroy();
        }
        activities.clear();
        current = null;
        resumed = null;
    }
}
