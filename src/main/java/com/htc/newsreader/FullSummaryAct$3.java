/*
 * Dismisses the clicked dialog on any button; holds a reference to its FullSummaryAct.
 */
package com.htc.newsreader;

import android.content.DialogInterface;

class FullSummaryAct$3
	implements DialogInterface.OnClickListener
{
	final FullSummaryAct this$0;

	FullSummaryAct$3(FullSummaryAct act)
	{
		  this$0 = act;
	}

	public void onClick(DialogInterface dialog, int which)
	{
		  dialog.dismiss();
	}
}
