/* Stand-in for the phone vendor's framework class of this name (part of the device, not of the app). */
package com.htc.preference;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

/** A ListPreference that hands the vendor listener type on. */
public class HtcListPreference extends ListPreference implements HtcPreference {
    public HtcListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPreferenceChangeListener(final HtcPreference.OnPreferenceChangeListener l) {
        setOnPreferenceChangeListener((android.preference.Preference.OnPreferenceChangeListener) (preference, newValue) -> l.onPreferenceChange(this, newValue));
    }
}
