/*
 * Reads and writes the signed-in user's values in the "user" shared preferences file. The file is
 * opened through the application context on each call, so BaseApplication.onCreate must have run
 * first. Getters fall back to defaults when a key is missing: "" for the id, true for reception
 * and false for every other flag. Writes use apply, which updates memory at once and disk in the
 * background.
 */
package com.elviza.oupeng.data.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.elviza.oupeng.base.BaseApplication;

/**
 * The signed-in user's values and switches, as the login saves them.
 */
public class UserPreference {
    private static final String NAME = "user";
    private static final String ID = "id";
    private static final String RECEPTION = "reception";
    private static final String LOCK_SCREEN = "lockScreen";
    private static final String SHOW_NEW_VIP = "showNewVip";
    private static final String HIDE_WEIXIN_PAY = "hideWeixinPay";
    private static final String HIDE_ALI_PAY = "hideAliPay";
    private static final String PAB_TEST = "pabTest";
    private static final String MALE = "male";
    /**
     * A prefix giving one key per message id, e.g. msgId "42" is kept under "firstIntoChat_42".
     */
    private static final String FIRST_INTO_CHAT = "firstIntoChat_";

    private static SharedPreferences preferences() {
        return BaseApplication.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getId() {
        return preferences().getString(ID, "");
    }

    /** Whether pushes are received; on until the user turns it off. */
    public static boolean isReception() {
        return preferences().getBoolean(RECEPTION, true);
    }

    public static void setLockScreen(boolean lockScreen) {
        preferences().edit().putBoolean(LOCK_SCREEN, lockScreen).apply();
    }

    public static boolean isShowNewVip() {
        return preferences().getBoolean(SHOW_NEW_VIP, false);
    }

    public static boolean isHideWeinxinPay() {
        return preferences().getBoolean(HIDE_WEIXIN_PAY, false);
    }

    public static boolean isHideAliPay() {
        return preferences().getBoolean(HIDE_ALI_PAY, false);
    }

    /** Whether the Alipay experiment (Alipay behind a more-pay row) is on. */
    public static boolean isPabTest() {
        return preferences().getBoolean(PAB_TEST, false);
    }

    public static boolean isMale() {
        return preferences().getBoolean(MALE, false);
    }

    /** True until setFirstIntoChat(msgId) is called. */
    public static boolean isFirstInfoChat(String msgId) {
        // The stored flag becomes true once the message has been seen, so this negates it; a
        // missing key reads false and so gives true.
        return !preferences().getBoolean(FIRST_INTO_CHAT + msgId, false);
    }

    public static void setFirstIntoChat(String msgId) {
        preferences().edit().putBoolean(FIRST_INTO_CHAT + msgId, true).apply();
    }
}
