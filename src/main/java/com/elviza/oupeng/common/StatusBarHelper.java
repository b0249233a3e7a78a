package com.elviza.oupeng.common;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;

public class StatusBarHelper {
    /** The status bar keeps the system's look. */
    public static final int MODE_DEFAULT = 0;
    /** A white status bar with dark icons, from Android 6.0 on. */
    public static final int MODE_LIGHT = 1;

    public static int getStatusBarMode(Activity activity) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? MODE_LIGHT : MODE_DEFAULT;
    }

    public static void setStatusBar(Activity activity, int mode) {
        if (mode == MODE_LIGHT) {
            activity.getWindow().setStatusBarColor(Color.WHITE);
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}
