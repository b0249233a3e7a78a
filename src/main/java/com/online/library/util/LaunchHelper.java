/*
 * Starts an activity carrying a single Parcelable extra under KEY_PARCELABLE, through one shared
 * instance that keeps no state.
 */
package com.online.library.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

/**
 * Starts a screen with one Parcelable, which it reads under KEY_PARCELABLE.
 */
public class LaunchHelper {
    public static final String KEY_PARCELABLE = "parcelable";
    private static final LaunchHelper INSTANCE = new LaunchHelper();

    public static LaunchHelper getInstance() {
        return INSTANCE;
    }

    public void launch(Context context, Class<? extends Activity> activity, Parcelable parcelable) {
        Intent intent = new Intent(context, activity);
        intent.putExtra(KEY_PARCELABLE, parcelable);
        // Starting an activity from a context that is not an activity, such as the application,
        // needs FLAG_ACTIVITY_NEW_TASK; an activity context starts it in its own task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
