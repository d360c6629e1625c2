/*
 * Marks an HTC list item as separable: shouldSeparate returns true for any item, and
 * shouldDrawOnThis returns a flag that stays true unless the boolean constructor sets it false.
 */
package com.htc.newsreader;

import com.htc.widget.HtcListItemSeparable;

public class HtcListItemSectionItem  implements HtcListItemSeparable  {
	
	int tag_flag = 0;
	boolean isShouldDrawOnThis = true;
	
	public HtcListItemSectionItem(int flag){
		tag_flag = flag;
	}
	
	public HtcListItemSectionItem(boolean showflag){
		isShouldDrawOnThis = showflag;
	}

	@Override
	public boolean shouldDrawOnThis() {
		return isShouldDrawOnThis;
	}

	@Override
	public boolean shouldSeparate(Object item) {
		return true;
	}

	
}
