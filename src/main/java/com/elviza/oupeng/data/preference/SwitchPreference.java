package com.elviza.oupeng.data.preference;

import android.content.Context;

import com.elviza.oupeng.base.BaseApplication;

/**
 * The backend's feature switches.
 */
public class SwitchPreference {
    private static final String NAME = "switch";
    private static final String ALL_PAY = "allPay";

    /** 1 when calls are charged, so their price shows. */
    public static int getAllPay() {
        return BaseApplication.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE).getInt(ALL_PAY, 0);
    }
}
