package com.htc.newsreader;

import android.content.DialogInterface;

class SubscribeAct$9 implements DialogInterface.OnClickListener {
   final SubscribeAct act;

   SubscribeAct$9(SubscribeAct act) {
      this.act = act;
   }

   /**
    * Only closes the dialog; no other state is touched.
    */
   public void onClick(DialogInterface dialog, int which) {
      dialog.dismiss();
   }
}
