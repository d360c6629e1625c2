/* Stand-in for the phone: the application object Robolectric creates (robolectric.properties),
 * which first plays the device's part (Device.install), as the phone has done before any app runs. */
package com.htc.device;

import android.app.Application;

public class DeviceApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Device.install(this);
    }
}
