package com.htc.newsreader;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;

class Glance_Page_SwitchAct$3
	implements DialogInterface.OnClickListener
{
	final Glance_Page_SwitchAct this$0;

	Glance_Page_SwitchAct$3(Glance_Page_SwitchAct act)
	{
		  this$0 = act;
	}

	public void onClick(DialogInterface dialog, int which)
	{
	    // Opens the system wireless settings screen in a new task.
	    Intent it = new Intent("android.intent.action.MAIN");   
	    ComponentName com = new ComponentName("com.android.settings","com.android.settings.WirelessSettings");                               
	    it.setComponent(com);
	    it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    try{
	    	this$0.startActivity(it);
	    }catch(ActivityNotFoundException e){
	    	e.printStackTrace();
	    }		  
        dialog.dismiss();
	}
}
