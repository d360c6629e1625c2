/*
 * Reacts to three broadcasts. On boot it makes sure the news account exists and schedules two
 * alarms: image clearing through NewsService and the refresh alarm. On the "last_update_time"
 * alarm it requests a normal sync if background data and automatic sync allow it. On FORCE_SYNC it
 * requests a sync flagged "force", which makes NewsSyncAdapter skip its interval check. Only the
 * first account of the type is ever synced.
 */
package com.htc.newsreader.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import com.htc.newsreader.NewsReaderUtil;
import com.htc.newsreader.NewsService;

public class NewsSyncReceiver extends BroadcastReceiver {
   public static final String ACCOUNT_NAME = "News";
   public static final String ACCOUNT_TYPE = "com.htc.newsreader";
   private static final String TAG = "NewsSyncReceiver";
   private static final boolean LOG = false;

   public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if(action.equals(Intent.ACTION_BOOT_COMPLETED)) {
         Account[] accounts = AccountManager.get(context).getAccountsByType("com.htc.newsreader");
         if(accounts == null || accounts.length == 0) {
            PackageManager pm = context.getPackageManager();
            ComponentName cn = new ComponentName(context, SyncService.class);
            // SyncService is enabled without stopping the app. The account is then added on a
            // separate thread, because AddAccountThread blocks on the account manager.
            pm.setComponentEnabledSetting(cn, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
            (new AddAccountThread(context)).start();
         }

         AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
         Intent updateIntent = new Intent("last_update_time");
         PendingIntent updatePendingIntent = PendingIntent.getBroadcast(context, 0, updateIntent, 0);
         Intent clearImageIntent = new Intent(context, NewsService.class);
         clearImageIntent.putExtra("clear_image", true);
         PendingIntent clearImagePendingIntent = PendingIntent.getService(context, 0, clearImageIntent, 0);
         // Image clearing first runs 600,000 ms (10 min) after boot, then every half day.
         am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 600000L, AlarmManager.INTERVAL_HALF_DAY, clearImagePendingIntent);
         // Any earlier refresh alarm is cancelled, and a new one is set below only when a positive
         // interval is stored.
         am.cancel(updatePendingIntent);
         long interval = 0L;

         try {
            interval = Long.parseLong(NewsReaderUtil.getSettingValue(context, "interval"));
         } catch (Exception e) {
            // interval stays 0, so no update alarm is set
         }

         if(interval > 0L) {
            long lastUpdate = Long.parseLong(NewsReaderUtil.getSettingValue(context, "last_update_time"));
            long waitTime = NewsReaderUtil.getWaitTime(interval, lastUpdate);
            // The first refresh comes an extra 300,000 ms (5 min) after the computed wait. For
            // example, with an interval of 60 and a wait of 0, the first alarm fires 5 min after
            // boot and then repeats every 3,600,000 ms.
            long startTime = SystemClock.elapsedRealtime() + waitTime + 300000L;
            am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, startTime, 60L * interval * 1000L, updatePendingIntent);
         }
      } else if(action.equals("last_update_time")) {
         ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
         boolean backgroundData = cm.getBackgroundDataSetting();
         boolean syncAutomatically = ContentResolver.getMasterSyncAutomatically();
         if(backgroundData && syncAutomatically) {
            Account[] accounts = AccountManager.get(context).getAccountsByType("com.htc.newsreader");
            // Skips the sync if automatic sync is off for the account or a sync is already running
            // for it.
            if(accounts != null && accounts.length > 0 && ContentResolver.getSyncAutomatically(accounts[0], "com.htc.newsreader") && !ContentResolver.isSyncActive(accounts[0], "com.htc.newsreader")) {
               Bundle data = new Bundle();
               ContentResolver.requestSync(accounts[0], "com.htc.newsreader", data);
            }
         }
      } else if(action.equals("com.htc.newsreader.FORCE_SYNC")) {
         // Unlike the alarm path, a forced sync does not check background data or the master
         // auto-sync setting.
         Account[] accounts = AccountManager.get(context).getAccountsByType("com.htc.newsreader");
         if(accounts != null && accounts.length > 0) {
            Bundle data = new Bundle();
            data.putBoolean("force", true);
            ContentResolver.requestSync(accounts[0], "com.htc.newsreader", data);
         }
      }

   }

   class AddAccountThread extends Thread {
      Context mContext;

      public AddAccountThread(Context context) {
         this.mContext = context;
      }

      public void run() {
         try {
            // With no Activity passed, the result bundle carries the authenticator's "intent"
            // instead of launching it. getResult blocks until that bundle is ready, which is why
            // this runs off the main thread.
            AccountManagerFuture<Bundle> future = AccountManager.get(this.mContext).addAccount("com.htc.newsreader", null, null, null, null, null, null);
            Bundle bundle = future.getResult();
            Intent intent = (Intent)bundle.getParcelable("intent");
            // The activity is started from a non-activity context, which requires
            // FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.mContext.startActivity(intent);
         } catch (Exception e) {
            Log.e("NewsSyncReceiver", "add default news account fail", e);
         }

         // Releases the context reference once the thread has done its work.
         this.mContext = null;
      }
   }
}
