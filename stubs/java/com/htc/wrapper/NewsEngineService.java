/*
 * Stand-in for the phone's separate RSS engine service, bound by the action
 * com.htc.wrapper.newsservice (category NewsService). It is not part of the news reader; its
 * binder is the engine replacement NewsEngine, which keeps its data in
 * com.rosedata.provider.RSSReaderProvider.
 */
package com.htc.wrapper;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class NewsEngineService extends Service {
    private NewsEngine mEngine;

    @Override
    public void onCreate() {
        super.onCreate();
        // The engine works for the whole application: its broadcasts and its provider calls go
        // through the application's context.
        mEngine = new NewsEngine(getApplicationContext());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mEngine;
    }

    @Override
    public void onDestroy() {
        mEngine.shutdown();
        super.onDestroy();
    }
}
