package com.elviza.oupeng.common;

import android.content.Context;

import com.elviza.oupeng.data.api.ApiCallback;
import com.elviza.oupeng.data.api.ApiService;
import com.elviza.oupeng.data.model.BaseModel;
import com.elviza.oupeng.data.preference.UserPreference;
import com.online.library.util.SharedPreferenceUtil;
import com.online.library.util.ToastUtils;

/**
 * Unlocks a locked message with a gift. An unlocked message is remembered under file msgId, key
 * msgId, where the chat rows look for it.
 */
public class ChatMessageHelper {

    public void unlockMessage(final Context context, final String msgId, String giftId, String uid, String account,
                              String nickname, String avatar, int type) {
        ApiService.unlockMessage(UserPreference.getId(), uid, msgId, giftId, type, new ApiCallback<BaseModel>() {
            @Override
            public void onSuccess(BaseModel response, boolean isCache) {
                SharedPreferenceUtil.setStringValue(context, msgId, msgId, msgId);
            }

            @Override
            public void onFailure(String msg, boolean isBusinessError) {
                ToastUtils.showShort(msg);
            }
        });
    }
}
