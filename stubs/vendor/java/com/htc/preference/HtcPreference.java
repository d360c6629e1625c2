/* Stand-in for the phone vendor's framework class of this name (part of the device, not of the app). */
package com.htc.preference;

/** The vendor's preference: its preferences implement it, change listeners take it. */
public interface HtcPreference {
    interface OnPreferenceChangeListener {
        boolean onPreferenceChange(HtcPreference preference, Object newValue);
    }
}
