/* Stand-in for the phone vendor's framework class of this name (part of the device, not of the app). */
package com.htc.preference;

import android.preference.PreferenceActivity;

/** The vendor's preference screen: Android's own. */
public class HtcPreferenceActivity extends PreferenceActivity {
}
