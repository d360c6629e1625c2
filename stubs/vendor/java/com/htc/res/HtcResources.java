/* Stand-in for the phone vendor's framework class of this name (part of the device, not of the app). */
package com.htc.res;

import android.content.Context;

/** Gives the context that resolves the vendor's resources (package id 0x02). */
public class HtcResources {
    /** On this device the vendor resources are loaded into every application's assets. */
    public static Context getContext(Context context) {
        return context;
    }
}
