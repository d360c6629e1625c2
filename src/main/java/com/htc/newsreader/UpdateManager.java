/*
 * Passes "REFRESH_INTERVAL_UPDATE" broadcasts to one listener as a wait time computed from the
 * stored "interval" and "last_update_time" settings. Creating an instance registers the receiver,
 * release unregisters it, and setUpdateListener replaces the single listener. The context,
 * receiver and listener are all static, so a second instance replaces the references of the first.
 */
package com.htc.newsreader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class UpdateManager {
   private static Context mContext = null;
   private static UpdateReceiver mUpdateReceiver;
   private static UpdateManager.UpdateListener mUpdateListener = null;

   UpdateManager(Context context) {
      // The application context keeps the registration independent of the calling component until
      // release is called.
      mContext = context.getApplicationContext();
      mUpdateReceiver = new UpdateManager.UpdateReceiver();
      IntentFilter intentFilter = new IntentFilter();
      intentFilter.addAction("REFRESH_INTERVAL_UPDATE");
      mContext.registerReceiver(mUpdateReceiver, intentFilter);
   }

   public void release() {
      // Unregistering a receiver that is not registered throws IllegalArgumentException, so call
      // this once for each construction.
      mContext.unregisterReceiver(mUpdateReceiver);
   }

   public void setUpdateListener(UpdateManager.UpdateListener listener) {
      mUpdateListener = listener;
   }

   class UpdateReceiver extends BroadcastReceiver {
      public void onReceive(Context context, Intent intent) 
      {
    	  if(intent.getAction().equals("REFRESH_INTERVAL_UPDATE"))
    	  {
    		  long refreshInterval = Long.parseLong(NewsReaderUtil.getSettingValue(context, "interval"));
    		  // A negative interval produces no callback, while an interval of zero still does.
    		  if(refreshInterval >= 0)
    		  {
    			  long lastRefreshTime = Long.parseLong(NewsReaderUtil.getSettingValue(context, "last_update_time"));
    			  long waitTime = NewsReaderUtil.getWaitTime(refreshInterval, lastRefreshTime);
    			  // Broadcasts that arrive before a listener is set are dropped.
    			  if(mUpdateListener != null)
    			  {
    				  mUpdateListener.onRefreshIntervalUpdate(waitTime);
    			  }
    		  }
    	  }
      }
   }

   public interface UpdateListener {
      void onRefreshIntervalUpdate(long waitTime);
   }
}
