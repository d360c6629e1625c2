/*
 * Android bound service that gives the system either the account authenticator binder or the sync
 * adapter binder, chosen by the bind intent's action. onCreate builds both objects and hands the
 * sync adapter the same Handler the service owns. Each bind for the sync action posts a delayed
 * SYNC_TIMEOUT message; when it fires, the handler cancels any sync on the first account of the
 * app's account type. onDestroy drops pending timeouts.
 */
package com.htc.newsreader.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

public class SyncService extends Service {
	private NewsAuthenticator mAuthenticator;
	private NewsSyncAdapter mSyncAdapter;
	
	public final static int SYNC_TIMEOUT = 100;
	/**
	 * Created when the service is constructed, so messages run on that thread's looper. Only
	 * SYNC_TIMEOUT is acted on, and only the first matching account has its sync cancelled.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == SYNC_TIMEOUT) {
				MyDebugger.Say("accountservice, SYNC_TIMEOUT");
				Account[] accounts = AccountManager.get(SyncService.this).getAccountsByType("com.htc.newsreader");
				if (accounts != null && accounts.length > 0) {
					MyDebugger.Say("accountservice, cancelSync");
					ContentResolver.cancelSync(accounts[0], "com.htc.newsreader");
				}
			}
		}

	};

	@Override
	public void onDestroy() {
		// Remove any pending timeout so it cannot fire after the service is gone.
		mHandler.removeMessages(SYNC_TIMEOUT);

		super.onDestroy();
		MyDebugger.Say("accountservice, onDestroy");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		MyDebugger.Say("accountservice, onCreate begin");
		mAuthenticator = new NewsAuthenticator(this);
		mSyncAdapter = new NewsSyncAdapter(this, mHandler);


		MyDebugger.Say("accountservice, onCreate end");
	}

	@Override
	public IBinder onBind(Intent intent) {
		IBinder ret = null;
		String action = intent.getAction();
		MyDebugger.Say("accountservice, onbind, action = " + action);
		// The standard authenticator action gets the authenticator binder; any action other than
		// it and the sync adapter action gets null.
		if (action.equals(android.accounts.AccountManager.ACTION_AUTHENTICATOR_INTENT)) {
			MyDebugger.Say("return AccountAuthenticator");
			ret = mAuthenticator.getIBinder();
		} else if (action.equals("android.content.SyncAdapter")) {
			MyDebugger.Say("return SyncAdapter");
			// cancel the sync if it is still running when the timeout fires
			mHandler.sendEmptyMessageDelayed(SYNC_TIMEOUT, 10000);
			// Each sync bind posts another timeout 10000 ms (10 s) out; earlier pending ones are
			// not removed here.
			ret = mSyncAdapter.getSyncAdapterBinder();
		} else {
			MyDebugger.Say("return null");
			ret = null;
		}
		return ret;
	}
}
