/*
 * Reads the screen width in pixels from the context's display metrics.
 */
package com.online.library.util;

import android.content.Context;

public class DeviceUtil {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
