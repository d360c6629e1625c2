package com.htc.newsreader;

import android.content.DialogInterface;

class Glance_Page_SwitchAct$5
	implements DialogInterface.OnClickListener
{
	final Glance_Page_SwitchAct this$0;

	Glance_Page_SwitchAct$5(Glance_Page_SwitchAct act)
	{
		  this$0 = act;
	}

	public void onClick(DialogInterface dialog, int which)
	{
		  // Flags the widget for resync, deletes the clicked headline, then refreshes the views.
		  NewsReaderUtil.updateSetting(this$0.context, "is_sync_widget", "true");
		  this$0.mNewsManager.deleteHeadline(this$0.clickedHeadline.getId());
		  this$0.updateViews();
		  this$0.displayRightMode(0);
	}
}
