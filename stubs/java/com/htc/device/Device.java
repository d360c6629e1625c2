/* Stand-in for the phone under Robolectric: what the device holds before the app runs. It loads the
 * vendor resource package, sets the device settings the app reads, registers the RSS engine's
 * provider and service binding, the customization provider, and the app's own authenticator and
 * sync adapter as the phone's account and sync managers would (DeviceAccountManager,
 * DeviceContentResolver). Tests and the start use it; it holds nothing the app should hold. */
package com.htc.device;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.provider.Settings;

import com.htc.newsreader.sync.SyncService;
import com.htc.wrapper.NewsEngineService;
import com.rosedata.provider.RSSReaderProvider;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import static org.robolectric.Shadows.shadowOf;

public final class Device {
    /** Feeds the customization provider serves: bundles of category, channel, url, icon_path, default. */
    public static final List<Bundle> customizationFeeds = new ArrayList<Bundle>();
    /** The result of each sync the device ran, in order. */
    public static final LinkedBlockingQueue<SyncResult> syncResults = new LinkedBlockingQueue<SyncResult>();
    static IBinder authenticator;
    static IBinder syncAdapter;
    /** The phone's external storage: one folder, as the app reads its path once (Const.ROOT). */
    private static File sdcard;

    private Device() {
    }

    static void install(Application app) {
        customizationFeeds.clear();
        syncResults.clear();
        String vendorApk = System.getProperty("vendor.res.apk");
        if (app.getAssets().addAssetPath(vendorApk) == 0) {
            throw new IllegalStateException("vendor resources not loaded: " + vendorApk);
        }
        Settings.System.putInt(app.getContentResolver(), "setup_wizard_has_run", 1);
        ContentResolver.setMasterSyncAutomatically(true);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setBackgroundDataSetting(true);
        shadowOf(app).grantPermissions("android.permission.ACCOUNT_MANAGER");
        try {
            sdcard = sdcard == null ? Files.createTempDirectory("sdcard").toFile() : sdcard;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        erase(sdcard);
        ShadowEnvironment.setExternalStorageDirectory(sdcard.toPath());
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        setNetwork(app, true);

        Robolectric.setupContentProvider(RSSReaderProvider.class, "com.rosedata.provider.AndroidRSSReader.database");
        Robolectric.setupContentProvider(CustomizationProvider.class, CustomizationProvider.AUTHORITY);
        Intent engine = new Intent("com.htc.wrapper.newsservice").addCategory("NewsService");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(engine,
                new ComponentName(app, NewsEngineService.class), bind(NewsEngineService.class, engine));

        authenticator = bind(SyncService.class, new Intent("android.accounts.AccountAuthenticator"));
        syncAdapter = bind(SyncService.class, new Intent("android.content.SyncAdapter"));
    }

    /** Connects the phone to Wi-Fi, or leaves it with no network. */
    public static void setNetwork(Context context, boolean connected) {
        NetworkInfo wifi = null;
        if (connected) {
            wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
            ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        }
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
    }

    /** Empties the folder: each test starts on a fresh phone. */
    private static void erase(File folder) {
        for (File f : folder.listFiles()) {
            if (f.isDirectory())
                erase(f);
            f.delete();
        }
    }

    private static IBinder bind(Class<? extends android.app.Service> service, Intent intent) {
        return Robolectric.buildService(service, intent).create().get().onBind(intent);
    }
}
