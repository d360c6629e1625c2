/* Stand-in for the phone's sync manager: a requested sync is recorded as Robolectric does, then run
 * through the sync adapter the app registers (SyncService's binder), on the adapter's sync thread. */
package com.htc.device;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.RemoteException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;

@Implements(ContentResolver.class)
public class DeviceContentResolver extends ShadowContentResolver {
    @Implementation
    protected static void requestSync(Account account, String authority, Bundle extras) {
        ShadowContentResolver.requestSync(account, authority, extras);
        try {
            ISyncAdapter.Stub.asInterface(Device.syncAdapter).startSync(new ISyncContext.Stub() {
                public void sendHeartbeat() {
                }

                public void onFinished(SyncResult result) {
                    Device.syncResults.add(result);
                }
            }, authority, account, extras);
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
    }
}
