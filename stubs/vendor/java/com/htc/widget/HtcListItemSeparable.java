/* Stand-in for the phone vendor's framework class of this name (part of the device, not of the app). */
package com.htc.widget;

/** A list item that tells the vendor's list where to draw section separators. */
public interface HtcListItemSeparable {
    boolean shouldDrawOnThis();

    boolean shouldSeparate(Object item);
}
