/*
 * Posts a call invite through ApiService.sendCallInvite, with the signed-in user's id as the
 * caller. Success needs no action here. A failure, whether the backend refused or could not be
 * reached, shows its message as a toast.
 */
package com.elviza.oupeng.common;

import android.content.Context;

import com.elviza.oupeng.data.api.ApiCallback;
import com.elviza.oupeng.data.api.ApiService;
import com.elviza.oupeng.data.model.BaseModel;
import com.elviza.oupeng.data.preference.UserPreference;
import com.elviza.oupeng.router.ChatParams;
import com.online.library.util.ToastUtils;

/**
 * Sends a call invite (type 1 voice, 0 video) to the backend, which rings the other user.
 */
public class CallInviteSender {

    public static void startCall(ChatParams.CallInviteParams params, Context context, String source) {
        // The long uid is sent as its decimal text, e.g. 42 becomes "42".
        sendInvite(params.channel, params.account, String.valueOf(params.uid), params.avatarUrl, params.type,
                context, source);
    }

    public static void sendInvite(String channel, String account, String userId, String avatarUrl, int type,
                                  Context context, String source) {
        // UserPreference.getId() is "" when no user id is saved, and that value is sent as is.
        ApiService.sendCallInvite(UserPreference.getId(), userId, account, channel, type, source,
                new ApiCallback<BaseModel>() {
                    @Override
                    public void onSuccess(BaseModel response, boolean isCache) {
                    }

                    @Override
                    public void onFailure(String msg, boolean isBusinessError) {
                        ToastUtils.showShort(msg);
                    }
                });
    }
}
