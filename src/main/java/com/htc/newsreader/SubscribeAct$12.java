package com.htc.newsreader;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;

class SubscribeAct$12 implements DialogInterface.OnClickListener {
   final SubscribeAct act;
   final EditText edit;

   SubscribeAct$12(SubscribeAct act, EditText edit) {
      this.act = act;
      this.edit = edit;
   }

   /**
    * Renames the long-pressed channel to the text entered in the dialog.
    */
   public void onClick(DialogInterface dialog, int which) {
      String channelName = this.edit.getText().toString();
      // Blank or whitespace-only input is ignored, so the old name stays and no message is sent.
      if(!TextUtils.isEmpty(channelName.trim())) {
         channelName = this.act.clear_space(channelName);
         this.act.mNewsManager.setChannelName(SubscribeAct.longClickChannel.getChannelId(), channelName);
         this.act.mHandler.sendMessage(this.act.mHandler.obtainMessage(19));
      }

   }
}
