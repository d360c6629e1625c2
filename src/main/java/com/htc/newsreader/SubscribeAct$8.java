package com.htc.newsreader;

import android.content.DialogInterface;
import android.content.Intent;

class SubscribeAct$8 implements DialogInterface.OnClickListener {
   final SubscribeAct act;

   SubscribeAct$8(SubscribeAct act) {
      this.act = act;
   }

   /**
    * Opens the system wireless settings screen with request code 0.
    */
   public void onClick(DialogInterface dialog, int which) {
      Intent intent = new Intent("android.intent.action.MAIN");
      intent.setClassName("com.android.settings", "com.android.settings.WirelessSettings");
      intent.addFlags(268435456);

      // If the settings activity cannot be started, the error is only logged.
      try {
         this.act.startActivityForResult(intent, 0);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }
}
