/*
 * Watches screen and system-dialog broadcasts. Screen-off records the lock state and restores the
 * keyguard that a wake-up push disabled. User-present clears the lock state and may post
 * OpenVideoEvent. Screen-on and dialog-close reasons are only logged.
 */
package com.elviza.oupeng.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.elviza.oupeng.common.AppUtils;
import com.elviza.oupeng.data.preference.UserPreference;
import com.elviza.oupeng.event.OpenVideoEvent;

import org.greenrobot.eventbus.EventBus;

public class HomeWatcherReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.i("main==", "onReceive: action: " + action);
        if (Intent.ACTION_SCREEN_ON.equals(action)) {             // 开屏
            Log.i("main==", "onReceive:\u5f00\u5c4f ");
        } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {    // 锁屏
            Log.i("main==", "onReceive:\u9501\u5c4f ");

            UserPreference.setLockScreen(true);
            // Undoes the disable made in GeTuiIntentService.wakeDeviceAndAlert, so the keyguard
            // comes back once the screen goes off.
            GeTuiIntentService.reenableKeyguard();
        } else if (Intent.ACTION_USER_PRESENT.equals(action)) {  // 解锁
            Log.i("main==", "onReceive:\u89e3\u9501 ");

            // USER_PRESENT arrives after the keyguard is passed, so the flag clears only on an
            // actual unlock, not on screen-on; a video is then requested through EventBus only
            // when AppUtils.shouldOpenVideo returns true.
            UserPreference.setLockScreen(false);
            if (AppUtils.shouldOpenVideo()){
                EventBus.getDefault().post(new OpenVideoEvent());
            }
        }

        // Checked separately from the screen chain above; the reason extra is only logged, with
        // homekey, recentapps, lock and assist told apart.
        if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
            String reason = intent.getStringExtra("reason");
            Log.i("main==", "reason: "+reason);

            if ("homekey".equals(reason)) {   // 短按Home键
                Log.i("main==", "homekey");
            } else if ("recentapps".equals(reason)) { //长按Home键
                Log.i("main==", "long press home key or activity switch");
            } else if ("lock".equals(reason)) {   // 锁屏
                Log.i("main==","lock");
            } else if ("assist".equals(reason)) {
                Log.i("main==", "assist");
            }
        }
    }
}
