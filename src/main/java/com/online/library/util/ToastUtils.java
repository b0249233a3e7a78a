/*
 * Shows a short toast through the application's context, so any screen can call it; it must be
 * called on a thread with a looper.
 */
package com.online.library.util;

import android.widget.Toast;

import com.elviza.oupeng.base.BaseApplication;

public class ToastUtils {

    public static void showShort(String text) {
        Toast.makeText(BaseApplication.getContext(), text, Toast.LENGTH_SHORT).show();
    }
}
