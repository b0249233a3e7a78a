/*
 * Receives Getui push SDK callbacks for the app: transmitted payload messages, client-id
 * registration, command results and notification events. A payload of type 24 posts a launcher
 * notification and wakes the device through wakeDeviceAndAlert. That method disables a static
 * keyguard lock, which HomeWatcherReceiver later re-enables through reenableKeyguard. A new client
 * id is uploaded to the app server. Command results are routed by action code to handlers that map
 * the result code to a string resource and log it, and a clicked notification opens
 * MainNewActivity.
 */
package com.elviza.oupeng.receiver;

import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.PowerManager;
import android.os.Vibrator;
import android.util.Log;

import com.google.gson.Gson;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.BindAliasCmdMessage;
import com.igexin.sdk.message.FeedbackCmdMessage;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.igexin.sdk.message.SetTagCmdMessage;
import com.igexin.sdk.message.UnBindAliasCmdMessage;
import com.juzhionline.im.util.LogUtil;
import com.elviza.oupeng.R;
import com.elviza.oupeng.base.BaseApplication;
import com.elviza.oupeng.common.AppUtils;
import com.elviza.oupeng.data.api.ApiService;
import com.elviza.oupeng.data.api.ApiCallback;
import com.elviza.oupeng.data.model.BaseModel;
import com.elviza.oupeng.data.model.PushInfo;
import com.elviza.oupeng.data.preference.UserPreference;
import com.elviza.oupeng.ui.main.MainNewActivity;
import com.online.library.util.NotificationHelper;

public class GeTuiIntentService extends GTIntentService {

    private long lastSenderUserId;
    /** The lock that a wake-up push disables; HomeWatcherReceiver enables it again when the screen goes off. */
    private static KeyguardManager.KeyguardLock keyguardLock;
    /*
     * 接收服务进程pid
     */
    @Override
    public void onReceiveServicePid(Context context, int pid) {
        Log.e("AAAAA", "onReceiveServicePid -> " + pid);
    }

    /*
     * 处理透传（payload）消息
     */
    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        // The payload is the raw bytes pushed through the SDK; a null payload skips parsing but
        // still reaches the pushNotifier calls at the end of this method.
        byte[] payload = msg.getPayload();
        if (payload != null) {
            // Decoded with the platform default charset, which is UTF-8 on Android, and parsed as
            // JSON into PushInfo; malformed JSON makes Gson throw JsonSyntaxException out of this
            // callback.
            String data = new String(payload);
            PushInfo pushInfo = new Gson().fromJson(data, PushInfo.class);
            // Gson returns null for empty input such as a zero-length payload, so this guard keeps
            // the type check from dereferencing null.
            if (pushInfo != null) {
                lastSenderUserId = pushInfo.getSendUserId();
                // Only type 24 posts a notification and wakes the device; any other type is parsed
                // and then falls through to the notifier calls.
                if (pushInfo.getType() == 24) {//显示通知并唤醒设备
                    // Built like a launcher tap so the notification resumes the app the way its
                    // home-screen icon would; NEW_TASK is needed because the intent is launched
                    // from outside an activity.
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.setComponent(new ComponentName(BaseApplication.getContext(), MainNewActivity.class));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    // Posting under the fixed WAKE_UP_NOTIFICATION_ID makes a later type-24 push
                    // replace the earlier notification instead of adding another, and
                    // FLAG_UPDATE_CURRENT with request code 0 updates the reused pending intent
                    // with this intent's data.
                    NotificationHelper.getInstance(BaseApplication.getContext()).setTicker(pushInfo.getText())
                            .setIcon(R.mipmap.ic_launcher).setTitle(pushInfo.getTitle()).setMessage(pushInfo.getText())
                            .setTime(System.currentTimeMillis()).setDefaults().setPendingIntentActivity(0, intent, PendingIntent.FLAG_UPDATE_CURRENT).notify(AppUtils.WAKE_UP_NOTIFICATION_ID);
                    // Runs after the notification is posted, so the sound and vibration accompany
                    // a notification that is already showing.
                    wakeDeviceAndAlert(BaseApplication.getContext());
                }
            }
        }
        // Runs for every transmitted message, including null payloads and types other than 24; the
        // reception preference is copied into the notifier first so notifyPush(1) sees the current
        // setting.
        BaseApplication.pushNotifier.setReception(UserPreference.isReception());
        BaseApplication.pushNotifier.notifyPush(1);
        Log.e("AAAAA", "\u63a5\u6536\u5230\u4e2a\u63a8\u900f\u4f20\u6d88\u606f");
    }

    /*
     * 接收cid
     */
    @Override
    public void onReceiveClientId(Context context, String clientid) {
        LogUtil.log("AAAAA","\u6536\u5230\u4e2a\u63a8Token="+clientid);
        // Each client id the SDK reports is uploaded with the type argument "6"; success and
        // failure are only logged, so a failed upload is not retried here.
        ApiService.uploadPushToken(clientid, "6", new ApiCallback<BaseModel>() {
            @Override
            public void onSuccess(BaseModel response, boolean cached) {
                LogUtil.log("AAAAA","\u4e2a\u63a8\u4e0a\u4f20\u6210\u529f");
            }
            @Override
            public void onFailure(String msg, boolean isBusinessError) {
                LogUtil.log("AAAAA","\u4e2a\u63a8\u4e0a\u4f20\u5931\u8d25");
            }
        });
    }

    /*
     * cid离线上线通知
     */
    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
        Log.e("AAAAA", "onReceiveOnlineState -> " + (online ? "online" : "offline"));
    }

    /*
     * 各种事件处理回执
     */
    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
        Log.e("AAAAA", "onReceiveCommandResult -> " + cmdMessage);
        // The action code decides which subclass the message is cast to: 10009 set-tag, 10010
        // bind-alias, 10011 unbind-alias and 10006 feedback; any other action is only logged
        // above.
        int action = cmdMessage.getAction();
        if (action == 10009) {
            handleSetTagResult((SetTagCmdMessage) cmdMessage);
        } else if (action == 10010) {
            handleBindAliasResult((BindAliasCmdMessage) cmdMessage);
        } else if (action == 10011) {
            handleUnBindAliasResult((UnBindAliasCmdMessage) cmdMessage);
        } else if (action == 10006) {
            handleFeedbackResult((FeedbackCmdMessage) cmdMessage);
        }
    }

    /*
     * 展示消息到达
     */
    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage message) {
        Log.e("AAAAA", "onNotificationMessageArrived -> " + "appid = " + message.getAppid() +
                "\ntaskid = " + message.getTaskId() + "\nmessageid = " + message.getMessageId() + "\npkg = " +
                message.getPkgName() + "\ncid = " + message.getClientId() + "\ntitle = " + message.getTitle() +
                "\ncontent = " + message.getContent());
    }
    /*
     * 点击通知进入应用程序所到达的activity
     */
    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage message) {
        Log.e("AAAAA", "onNotificationMessageClicked -> " + "appid = " + message.getAppid() +
                "\ntaskid = " + message.getTaskId() + "\nmessageid = " + message.getMessageId() + "\npkg = " +
                message.getPkgName() + "\ncid = " + message.getClientId() + "\ntitle = " + message.getTitle() +
                "\ncontent = " + message.getContent());
        // Opens MainNewActivity with intoMessage set to true; NEW_TASK is required because this
        // context is a service, not an activity.
        Intent intent = new Intent(context, MainNewActivity.class);
        intent.putExtra("intoMessage", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private void handleSetTagResult(SetTagCmdMessage setTagCmdMsg) {
        String sn = setTagCmdMsg.getSn();
        String code = setTagCmdMsg.getCode();
        // This default covers both 20005 and every unlisted code, so getString below always
        // receives a valid resource id.
        int text = R.string.add_tag_unknown_exception;
        // Integer.valueOf throws NumberFormatException if the code is null or not a decimal
        // integer. For example, "20004" logs add_tag_error_unbind, while "20007" is unlisted and
        // keeps add_tag_unknown_exception.
        switch (Integer.valueOf(code)) {
            case 0:
                text = R.string.add_tag_success;
                break;
            case 20001:
                text = R.string.add_tag_error_count;
                break;
            case 20002:
                text = R.string.add_tag_error_frequency;
                break;
            case 20003:
                text = R.string.add_tag_error_repeat;
                break;
            case 20004:
                text = R.string.add_tag_error_unbind;
                break;
            case 20005:
                text = R.string.add_tag_unknown_exception;
                break;
            case 20006:
                text = R.string.add_tag_error_null;
                break;
            case 20008:
                text = R.string.add_tag_error_not_online;
                break;
            case 20009:
                text = R.string.add_tag_error_black_list;
                break;
            case 20010:
                text = R.string.add_tag_error_exceed;
                break;
            default:
                break;
        }
        Log.e("AAAAA", "settag result sn = " + sn + ", code = " + code + ", text = " + getResources().getString(text));
    }

    private void handleBindAliasResult(BindAliasCmdMessage bindAliasCmdMessage) {
        String sn = bindAliasCmdMessage.getSn();
        String code = bindAliasCmdMessage.getCode();

        int text = R.string.bind_alias_unknown_exception;
        // Same lookup as handleSetTagResult but against the bind-alias codes: "30006" selects
        // bind_alias_error_connect_lost, while 30004 or any other unlisted code keeps
        // bind_alias_unknown_exception.
        switch (Integer.valueOf(code)) {
            case 0:
                text = R.string.bind_alias_success;
                break;
            case 30001:
                text = R.string.bind_alias_error_frequency;
                break;
            case 30002:
                text = R.string.bind_alias_error_param_error;
                break;
            case 30003:
                text = R.string.bind_alias_error_request_filter;
                break;
            case 30005:
                text = R.string.bind_alias_error_cid_lost;
                break;
            case 30006:
                text = R.string.bind_alias_error_connect_lost;
                break;
            case 30007:
                text = R.string.bind_alias_error_alias_invalid;
                break;
            case 30008:
                text = R.string.bind_alias_error_sn_invalid;
                break;
            default:
                break;
        }
        Log.e("AAAAA", "bindAlias result sn = " + sn + ", code = " + code + ", text = " + getResources().getString(text));
    }

    private void handleUnBindAliasResult(UnBindAliasCmdMessage unBindAliasCmdMessage) {
        String sn = unBindAliasCmdMessage.getSn();
        String code = unBindAliasCmdMessage.getCode();

        int text = R.string.unbind_alias_unknown_exception;
        // Uses the same code numbers as the bind-alias handler but selects the unbind_alias
        // resources; for example, "0" logs unbind_alias_success.
        switch (Integer.valueOf(code)) {
            case 0:
                text = R.string.unbind_alias_success;
                break;
            case 30001:
                text = R.string.unbind_alias_error_frequency;
                break;
            case 30002:
                text = R.string.unbind_alias_error_param_error;
                break;
            case 30003:
                text = R.string.unbind_alias_error_request_filter;
                break;
            case 30005:
                text = R.string.unbind_alias_error_cid_lost;
                break;
            case 30006:
                text = R.string.unbind_alias_error_connect_lost;
                break;
            case 30007:
                text = R.string.unbind_alias_error_alias_invalid;
                break;
            case 30008:
                text = R.string.unbind_alias_error_sn_invalid;
                break;
            default:
                break;
        }
        Log.e("AAAAA", "unbindAlias result sn = " + sn + ", code = " + code + ", text = " + getResources().getString(text));
    }

    /**
     * Feedback results carry no code to translate, so each field is logged as received.
     */
    private void handleFeedbackResult(FeedbackCmdMessage feedbackCmdMsg) {
        String appid = feedbackCmdMsg.getAppid();
        String taskId = feedbackCmdMsg.getTaskId();
        String actionId = feedbackCmdMsg.getActionId();
        String result = feedbackCmdMsg.getResult();
        long timestamp = feedbackCmdMsg.getTimeStamp();
        Log.e("AAAAA", "onReceiveCommandResult -> " + "appid = " + appid + "\ntaskid = " + taskId + "\nactionid = " + actionId + "\nresult = " + result + "\ncid = " + feedbackCmdMsg.getClientId() + "\ntimestamp = " + timestamp);
    }



    //解除锁屏并提醒
    @SuppressWarnings("deprecation")
    private void wakeDeviceAndAlert(Context context){
        KeyguardManager keyguardManager= (KeyguardManager) context.getSystemService(KEYGUARD_SERVICE);
        // Created once and kept static so that reenableKeyguard, called from HomeWatcherReceiver,
        // acts on the same lock that was disabled here; re-enabling a different lock instance
        // would leave this one disabled.
        if (keyguardLock == null) {
            keyguardLock = keyguardManager.newKeyguardLock("unLock");
        }
        // The keyguard stays lifted until reenableKeyguard runs, which HomeWatcherReceiver does
        // when the screen turns off.
        keyguardLock.disableKeyguard();//解锁
        //唤醒屏幕
        PowerManager pManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP turns the screen on at acquire time; releasing right away lets the
        // screen follow its normal timeout instead of being held awake.
        PowerManager.WakeLock wakeLock = pManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK|PowerManager.ACQUIRE_CAUSES_WAKEUP, "bright");
        wakeLock.acquire();
        wakeLock.release();
        //振动
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrates once for 1000 ms.
        vibrator.vibrate(1000);
        //播放铃声
        Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Plays the default notification sound once; the Ringtone is not kept, so it cannot be
        // stopped from here.
        Ringtone ringtone = RingtoneManager.getRingtone(context, alert);
        ringtone.play();
    }

    /** Locks the screen again after a wake-up push unlocked it. */
    public static void reenableKeyguard() {
        // Null until the first type-24 push has run, so screen-off events before then do nothing.
        if (keyguardLock != null) {
            keyguardLock.reenableKeyguard();
        }
    }
}
