/*
 * Reads and writes single strings in a private preferences file named fileName; reading a missing
 * key gives defaultValue.
 */
package com.online.library.util;

import android.content.Context;

/**
 * String values in the named preference files.
 */
public class SharedPreferenceUtil {

    public static String getStringValue(Context context, String fileName, String key, String defaultValue) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    public static void setStringValue(Context context, String fileName, String key, String value) {
        // apply writes to disk in the background, so the new value can be read at once but may not
        // be stored on disk yet.
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
