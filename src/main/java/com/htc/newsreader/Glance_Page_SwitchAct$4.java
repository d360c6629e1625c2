package com.htc.newsreader;

import android.content.DialogInterface;

class Glance_Page_SwitchAct$4
	implements DialogInterface.OnClickListener
{
	final Glance_Page_SwitchAct this$0;

	Glance_Page_SwitchAct$4(Glance_Page_SwitchAct act)
	{
		  this$0 = act;
	}

	/**
	 * Only closes the dialog; nothing else changes.
	 */
	public void onClick(DialogInterface dialog, int which)
	{
		  dialog.dismiss();
	}
}
