package com.htc.newsreader;

import android.content.DialogInterface;

class SubscribeAct$2 implements DialogInterface.OnClickListener {
   final SubscribeAct act;

   SubscribeAct$2(SubscribeAct act) {
      this.act = act;
   }

   /**
    * Only closes the dialog; no other state is touched.
    */
   public void onClick(DialogInterface dialog, int which) {
      dialog.dismiss();
   }
}
