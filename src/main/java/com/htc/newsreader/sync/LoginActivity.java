/*
 * Creates the "News" account of type "com.htc.newsreader" with no password. It marks the account
 * syncable with automatic sync for the authority of the same name, then finishes at once without
 * showing any UI.
 */
package com.htc.newsreader.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ContentResolver;
import android.os.Bundle;

public class LoginActivity extends Activity {
   public static final String ACCOUNT_NAME = "News";
   public static final String ACCOUNT_TYPE = "com.htc.newsreader";

   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      MyDebugger.Say("onCreate LoginActivity begin");
      Bundle data = new Bundle();
      data.putString("authAccount", "News");
      data.putString("accountType", "com.htc.newsreader");
      data.putString("CanRemove", "false");
      data.putString("MultipleLogin", "false");
      final Account account = new Account("News", "com.htc.newsreader");
      // addAccountExplicitly returns false if the account already exists. The result is ignored,
      // so the sync settings below are applied in either case.
      AccountManager.get(this).addAccountExplicitly(account, null, data);
      ContentResolver.setIsSyncable(account, "com.htc.newsreader", 1);
      ContentResolver.setSyncAutomatically(account, "com.htc.newsreader", true);
      this.finish();
      MyDebugger.Say("onCreate LoginActivity end");
   }
}
