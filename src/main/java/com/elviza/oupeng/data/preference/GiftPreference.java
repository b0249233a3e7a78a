package com.elviza.oupeng.data.preference;

import android.content.Context;

import com.elviza.oupeng.base.BaseApplication;
import com.elviza.oupeng.data.model.PicInfo;
import com.online.library.util.GsonUtils;

/**
 * The gifts, each kept as JSON under its gift id.
 */
public class GiftPreference {
    private static final String NAME = "gift";

    /** The gift of giftId, or null when it is not known. */
    public static PicInfo getPicInfo(String giftId) {
        String json = BaseApplication.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(giftId, null);
        return GsonUtils.fromJson(json, PicInfo.class);
    }
}
