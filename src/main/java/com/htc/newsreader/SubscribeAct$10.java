package com.htc.newsreader;

import android.content.DialogInterface;

/**
 * Confirms deletion of the long-pressed channel held in SubscribeAct.longClickChannel.
 */
class SubscribeAct$10 implements DialogInterface.OnClickListener {
   final SubscribeAct act;

   SubscribeAct$10(SubscribeAct act) {
      this.act = act;
   }

   public void onClick(DialogInterface dialog, int which) {
      int id = SubscribeAct.longClickChannel.getChannelId();
      // Any refresh still running for the channel is stopped before it is deleted.
      if(SubscribeAct.longClickChannel.getChannelRefreshing() != 0) {
         this.act.mNewsManager.stopRefreshChannel(id);
      }

      this.act.mNewsManager.deleteChannel(id);
      NewsReaderUtil.updateSetting(this.act.context, "is_sync_widget", "true");
      this.act.mHandler.sendMessage(this.act.mHandler.obtainMessage(19));
   }
}
