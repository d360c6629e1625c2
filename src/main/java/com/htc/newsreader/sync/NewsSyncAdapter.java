/*
 * Runs a news sync by driving NewsManager through a polling state machine on a Handler while the
 * sync thread blocks on a shared lock object. onPerformSync skips the work unless the setup wizard
 * has run, the refresh interval is due (or "force" is set), and the channel provider has rows.
 * Otherwise it holds a wake lock, starts polling and waits on TO. SyncHandler steps from engine
 * ready to channels loaded to refresh finished, and its timeout message ends the wait at any stage
 * by notifying TO. Afterwards checkUpdate reschedules the refresh alarm.
 */
package com.htc.newsreader.sync;

import android.accounts.Account;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;

import com.htc.newsreader.NewsManager;
import com.htc.newsreader.NewsReaderUtil;

public class NewsSyncAdapter extends AbstractThreadedSyncAdapter {
   private static final int MSG_WAIT_NOTIFY_TIMEOUT = 0;
   private static final int MSG_POLLING_INIT = 1;
   private static final int MSG_POLLING_CHANNEL = 2;
   private static final int MSG_POLLING_REFRESH = 3;
   /**
    * Each polling step checks again every 1 s.
    */
   private static final long POLLING_INTERVAL = 1000L;
   /**
    * Both readiness stages together get 30 s; once refreshing starts, a new 5 min limit replaces
    * this one.
    */
   private static final long WAIT_NOTIFY_INIT_TIMEOUT = 30000L;
   private static final long WAIT_NOTIFY_REFRESH_TIMEOUT = 300000L;
   /**
    * Static, so every adapter instance shares it. The sync thread waits on it and SyncHandler
    * notifies it, both inside synchronized blocks.
    */
   private static Object TO;
   private Context mContext = null;
   private Handler mHandler = null;
   private Handler mServiceHandler = null;
   private NewsManager mNewsManager = null;

   public NewsSyncAdapter(Context context, Handler serviceHandler) {
      super(context, true);
      MyDebugger.Say("new NewsSyncAdapter() begin");
      this.mContext = context;
      // Created without a Looper, the handler binds to the looper of the thread running this
      // constructor. Its messages therefore run while onPerformSync blocks its own thread on TO.
      this.mHandler = new NewsSyncAdapter.SyncHandler();
      this.mServiceHandler = serviceHandler;
      MyDebugger.Say("new TO begin");
      if(TO == null) {
         TO = new Object();
      }

      MyDebugger.Say("new NewsSyncAdapter() end");
   }

   public static boolean hasSetupWizardRun(Context context) {
      boolean hasRun = false;

      try {
         // The setting must equal exactly 1. A missing setting counts as not run.
         hasRun = Settings.System.getInt(context.getContentResolver(), "setup_wizard_has_run") == 1;
      } catch (Settings.SettingNotFoundException e) {
         MyDebugger.Say("hasSetupWizardRun failure,ex: " + e.toString());
      }

      return hasRun;
   }

   /**
    * Returns true only when a positive interval in minutes has fully elapsed. When the refresh is
    * not yet due, it instead replaces the repeating "last_update_time" alarm so that it fires when
    * the wait ends. An interval that is missing, not a number or not positive returns false.
    */
   private boolean checkUpdate() {
      long lastUpdate = 0L;

      long interval;
      try {
         interval = Long.parseLong(NewsReaderUtil.getSettingValue(this.mContext, "interval"));
         lastUpdate = Long.parseLong(NewsReaderUtil.getSettingValue(this.mContext, "last_update_time"));
      } catch (Exception e) {
         // A parse failure in either setting disables the check by treating the interval as 0.
         interval = 0L;
      }

      if(interval <= 0L) {
         return false;
      } else {
         long waitTime = NewsReaderUtil.getWaitTime(interval, lastUpdate);
         MyDebugger.Say("checkUpdate() lastUpdate=" + lastUpdate + " waitTime=" + waitTime);
         if(waitTime <= 0L) {
            return true;
         } else {
            AlarmManager am = (AlarmManager)this.mContext.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent("last_update_time");
            // The action, request code 0 and lack of extras match the alarm set in
            // NewsSyncReceiver, so this PendingIntent cancels and replaces that same alarm.
            PendingIntent pendIntent = PendingIntent.getBroadcast(this.mContext, 0, intent, 0);
            am.cancel(pendIntent);
            // The interval is in minutes. For example, an interval of 30 repeats every 60 × 30 ×
            // 1000 = 1,800,000 ms after the first wait.
            am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + waitTime, 60L * interval * 1000L, pendIntent);
            return false;
         }
      }
   }

   /**
    * Returns -1 when the query fails, including when a null cursor makes getCount throw.
    * onPerformSync treats -1 the same as an empty table.
    */
   private int getChannelNumber() {
      int channelCount = -1;
      Cursor curChannel = null;
      Uri channelUri = Uri.parse("content://com.rosedata.provider.AndroidRSSReader.database/channel");

      try {
         curChannel = this.mContext.getContentResolver().query(channelUri, new String[]{"_id"}, null, null, null);
         channelCount = curChannel.getCount();
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         if(curChannel != null) {
            curChannel.close();
         }

      }

      return channelCount;
   }

   public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
      MyDebugger.Say("onPerformSync begin " + extras);
      // Set by NewsSyncReceiver's FORCE_SYNC. It bypasses only the interval check, not the setup
      // or channel checks.
      boolean force = extras.getBoolean("force", false);
      if(!hasSetupWizardRun(this.mContext)) {
         MyDebugger.Say("onPerformSync cancel due to SetupWizard Never Run");
      } else if(!force && !this.checkUpdate()) {
         MyDebugger.Say("onPerformSync cancel due to update interval not up yet");
      } else if(this.getChannelNumber() <= 0) {
         MyDebugger.Say("onPerformSync cancel due to no channel");
      } else {
         MyDebugger.Say("onPerformSync, authority = " + authority);
         PowerManager pm = (PowerManager)this.mContext.getSystemService(Context.POWER_SERVICE);
         PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "News Sync");
         // Not reference-counted, so the single release below frees it no matter how many times it
         // was acquired.
         wakeLock.setReferenceCounted(false);
         // 330 s equals the 30 s init limit plus the 300 s refresh limit, so the lock lapses on
         // its own even if release is never reached.
         wakeLock.acquire(330000L);
         this.mNewsManager = new NewsManager(this.mContext, true);
         // Polling starts at once, and the 30 s timeout covers both the engine and the
         // channel-loading stages.
         this.mHandler.sendEmptyMessage(MSG_POLLING_INIT);
         this.mHandler.sendEmptyMessageDelayed(MSG_WAIT_NOTIFY_TIMEOUT, WAIT_NOTIFY_INIT_TIMEOUT);
         // The service handler's SYNC_TIMEOUT is held back while syncing and posted again 5 s after
         // the sync ends.
         this.mServiceHandler.removeMessages(SyncService.SYNC_TIMEOUT);
         // block until the handler reports that refreshing is done or timed out
         synchronized(TO) {
            try {
               MyDebugger.Say("before TO.wait");
               // Returns only when SyncHandler notifies TO after completion or timeout; the wait
               // itself has no time limit.
               TO.wait();
               MyDebugger.Say("after TO.wait");
            } catch (Exception e) {
               e.printStackTrace();
            } finally {
               MyDebugger.Say("sync is finished");
            }
         }

         this.mServiceHandler.sendEmptyMessageDelayed(SyncService.SYNC_TIMEOUT, 5000L);
         this.mNewsManager.release();
         wakeLock.release();
         // Reschedules the refresh alarm from the settings as they stand after this sync.
         this.checkUpdate();
         MyDebugger.Say("onPerformSync end");
      }
   }

   private class SyncHandler extends Handler {
      SyncHandler() {
         MyDebugger.Say("new SyncHandler()");
      }

      public void handleMessage(Message msg) {
         switch(msg.what) {
         // Clears every pending message so that no polling from this sync carries over, then wakes
         // the waiting sync thread. This message marks both timeout and normal completion.
         case MSG_WAIT_NOTIFY_TIMEOUT:
            this.removeMessages(MSG_POLLING_INIT);
            this.removeMessages(MSG_POLLING_CHANNEL);
            this.removeMessages(MSG_POLLING_REFRESH);
            this.removeMessages(MSG_WAIT_NOTIFY_TIMEOUT);
            synchronized(NewsSyncAdapter.TO) {
               MyDebugger.Say("before TO notify in MSG_WAIT_NOTIFY_TIMEOUT");
               NewsSyncAdapter.TO.notify();
               MyDebugger.Say("after TO notify in MSG_WAIT_NOTIFY_TIMEOUT");
            }
            break;
         case MSG_POLLING_INIT:
            // Retries every second until the RSS engine is ready, then loads the channels.
            if(NewsSyncAdapter.this.mNewsManager.isRSSEngineReady()) {
               MyDebugger.Say("init complete");
               NewsSyncAdapter.this.mNewsManager.getAllChannel();
               this.sendEmptyMessage(MSG_POLLING_CHANNEL);
            } else {
               this.sendEmptyMessageDelayed(MSG_POLLING_INIT, POLLING_INTERVAL);
            }
            break;
         case MSG_POLLING_CHANNEL:
            // When channels are loaded, refreshing starts and the 30 s limit is replaced by a 5
            // min limit counted from this point.
            if(NewsSyncAdapter.this.mNewsManager.getChannelNumber() > 0) {
               MyDebugger.Say("get channel complete");
               NewsSyncAdapter.this.mNewsManager.refreshAllChannel();
               this.sendEmptyMessageDelayed(MSG_POLLING_REFRESH, POLLING_INTERVAL);
               this.removeMessages(MSG_WAIT_NOTIFY_TIMEOUT);
               this.sendEmptyMessageDelayed(MSG_WAIT_NOTIFY_TIMEOUT, WAIT_NOTIFY_REFRESH_TIMEOUT);
            } else {
               this.sendEmptyMessageDelayed(MSG_POLLING_CHANNEL, POLLING_INTERVAL);
            }
            break;
         case MSG_POLLING_REFRESH:
            if(NewsSyncAdapter.this.mNewsManager.hasChannelRefreshing()) {
               this.sendEmptyMessageDelayed(MSG_POLLING_REFRESH, POLLING_INTERVAL);
            } else {
               MyDebugger.Say("refreshing complete");
               this.sendEmptyMessage(MSG_WAIT_NOTIFY_TIMEOUT);
            }
         }

      }
   }
}
