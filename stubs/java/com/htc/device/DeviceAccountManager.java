/* Stand-in for the phone's account manager: addAccount runs through the authenticator the app
 * registers (SyncService's binder), as the system does; the rest is Robolectric's. */
package com.htc.device;

import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAccountManager;

import java.util.concurrent.TimeUnit;

@Implements(AccountManager.class)
public class DeviceAccountManager extends ShadowAccountManager {
    @Implementation
    @Override
    protected AccountManagerFuture<Bundle> addAccount(String accountType, String authTokenType,
            String[] requiredFeatures, Bundle options, Activity activity,
            AccountManagerCallback<Bundle> callback, Handler handler) {
        final Bundle[] result = new Bundle[1];
        try {
            IAccountAuthenticator.Stub.asInterface(Device.authenticator).addAccount(
                    new IAccountAuthenticatorResponse.Stub() {
                        public void onResult(Bundle value) {
                            result[0] = value;
                        }

                        public void onRequestContinued() {
                        }

                        public void onError(int code, String message) {
                        }
                    }, accountType, authTokenType, requiredFeatures, options);
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
        // The callback and handler are ignored, and an authenticator error leaves getResult
        // returning null. AccountManager instead posts the callback, and its getResult throws
        // AuthenticatorException on error.
        return new AccountManagerFuture<Bundle>() {
            public boolean cancel(boolean mayInterruptIfRunning) {
                return false;
            }

            public boolean isCancelled() {
                return false;
            }

            public boolean isDone() {
                return true;
            }

            public Bundle getResult() {
                return result[0];
            }

            public Bundle getResult(long timeout, TimeUnit unit) {
                return result[0];
            }
        };
    }
}
