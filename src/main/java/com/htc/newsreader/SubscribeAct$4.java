package com.htc.newsreader;

import android.content.DialogInterface;

class SubscribeAct$4 implements DialogInterface.OnClickListener {
   final SubscribeAct act;

   SubscribeAct$4(SubscribeAct act) {
      this.act = act;
   }

   /**
    * Only closes the dialog; no other state is touched.
    */
   public void onClick(DialogInterface dialog, int which) {
      dialog.dismiss();
   }
}
