/*
 * Sets up process-wide state when the app starts. It keeps the application as a static context,
 * starts ARouter, starts the push SDK with this app's push and intent services, and registers a
 * receiver for screen and system-dialog broadcasts. Other classes read getContext(), so they work
 * only after onCreate has run.
 */
package com.elviza.oupeng.base;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.alibaba.android.arouter.launcher.ARouter;
import com.elviza.oupeng.receiver.GeTuiIntentService;
import com.elviza.oupeng.receiver.GeTuiPushService;
import com.elviza.oupeng.receiver.HomeWatcherReceiver;
import com.igexin.sdk.PushManager;

public class BaseApplication extends Application {
    private static Context context;
    /** Tells its observers of each push while reception is on. */
    public static final PushNotifier pushNotifier = new PushNotifier();

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any other setup, so code called from the SDKs below can already use
        // getContext().
        context = this;
        ARouter.init(this);
        PushManager.getInstance().initialize(this, GeTuiPushService.class);
        PushManager.getInstance().registerPushIntentService(this, GeTuiIntentService.class);
        // Screen and system-dialog broadcasts reach only a receiver registered in code.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(new HomeWatcherReceiver(), filter);
    }
}
