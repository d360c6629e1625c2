package com.htc.newsreader;

import android.content.DialogInterface;

class SubscribeAct$11 implements DialogInterface.OnClickListener {
   final SubscribeAct act;

   SubscribeAct$11(SubscribeAct act) {
      this.act = act;
   }

   /**
    * Only closes the dialog; nothing else is changed.
    */
   public void onClick(DialogInterface dialog, int which) {
      dialog.dismiss();
   }
}
