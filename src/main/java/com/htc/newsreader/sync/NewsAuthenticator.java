/*
 * Hands the Android AccountManager what it needs for this account type. Adding an account creates
 * nothing here: it returns a Bundle whose KEY_INTENT is an explicit Intent for LoginActivity, so
 * the caller starts that screen. Every other request returns null, except hasFeatures, which
 * answers false.
 */
package com.htc.newsreader.sync;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Authenticator of the "com.htc.newsreader" account type. The account has no password, so the only
 * real operation is addAccount, which hands back the intent of LoginActivity that creates it.
 */
public class NewsAuthenticator extends AbstractAccountAuthenticator {
	/**
	 * Needed only so addAccount can build the Intent that names LoginActivity as its component.
	 */
	private final Context mContext;

	public NewsAuthenticator(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	public Bundle addAccount(AccountAuthenticatorResponse response, String accountType,
			String authTokenType, String[] requiredFeatures, Bundle options) {
		Bundle bundle = new Bundle();
		// No account is added in this method; the Bundle only tells the caller which screen to
		// start.
		bundle.putParcelable(AccountManager.KEY_INTENT, new Intent(mContext, LoginActivity.class));
		return bundle;
	}

	@Override
	public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
		return null;
	}

	@Override
	public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
		return null;
	}

	@Override
	public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account,
			String authTokenType, Bundle options) {
		return null;
	}

	@Override
	public String getAuthTokenLabel(String authTokenType) {
		return null;
	}

	@Override
	public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account,
			String authTokenType, Bundle options) {
		return null;
	}

	@Override
	public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
		// The answer is false for any list of features, an empty list included, so no account of
		// this type is ever reported to have a feature.
		Bundle result = new Bundle();
		result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
		return result;
	}
}
