/* Stand-in for the phone vendor's framework class of this name (part of the device, not of the app). */
package com.htc.preference;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;

/** The vendor's check box preference: Android's own. */
public class HtcCheckBoxPreference extends CheckBoxPreference implements HtcPreference {
    public HtcCheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
