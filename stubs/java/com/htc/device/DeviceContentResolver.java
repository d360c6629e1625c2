/* Stand-in for the phone's sync manager: a requested sync is recorded as Robolectric does, then run
 * through the sync adapter the app registers (SyncService's binder), on the adapter's sync thread.
 * The call comes from the system (the adapter accepts no other caller), as on the phone; the sync
 * is active until the adapter reports it finished. */
package com.htc.device;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.Process;
import android.os.RemoteException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowContentResolver;

@Implements(ContentResolver.class)
public class DeviceContentResolver extends ShadowContentResolver {
    @Implementation
    protected static void requestSync(final Account account, final String authority, Bundle extras) {
        ShadowContentResolver.requestSync(account, authority, extras);
        ShadowBinder.CallingIdentity caller = ShadowBinder.setCallingIdentityForCurrentThread(
                ShadowBinder.CallingIdentity.newBuilder().setUid(Process.SYSTEM_UID).setPid(Process.myPid())
                        .setUserHandle(Process.myUserHandle()).build());
        try {
            ISyncAdapter.Stub.asInterface(Device.syncAdapter).startSync(new ISyncContext.Stub() {
                public void sendHeartbeat() {
                }

                public void onFinished(SyncResult result) {
                    ShadowContentResolver.cancelSync(account, authority);  // no longer active
                    Device.syncResults.add(result);
                }
            }, authority, account, extras);
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        } finally {
            ShadowBinder.setCallingIdentityForCurrentThread(caller);
        }
    }
}
