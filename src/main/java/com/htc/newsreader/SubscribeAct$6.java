package com.htc.newsreader;

import android.content.DialogInterface;

class SubscribeAct$6 implements DialogInterface.OnClickListener {
   final SubscribeAct act;

   SubscribeAct$6(SubscribeAct act) {
      this.act = act;
   }

   /**
    * The click is ignored; this listener changes nothing.
    */
   public void onClick(DialogInterface dialog, int which) {
   }
}
