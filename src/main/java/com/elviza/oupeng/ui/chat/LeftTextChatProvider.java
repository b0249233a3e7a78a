/*
 * Binds received chat messages into the item_chat_text_left row of a RecyclerView. isViewType
 * picks the messages this provider handles, and convert fills the recycled holder with one of
 * several sub-layouts, hiding the others: a withdrawn notice, a gift, a question or voice clip, a
 * call invitation with a countdown, locked or unlocked text, gift, image or video, or plain text
 * with an optional tappable link. Call-invitation rows start CountDownTimers held in two provider
 * fields. The refuse listeners and timerHandler cancel those timers and run their onFinish by
 * hand. Outcomes go out through reportCallStatus, and autoRejectEnabled and lastClickTime are
 * shared by every row this provider binds.
 */
package com.elviza.oupeng.ui.chat;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.Patterns;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.google.gson.Gson;
import com.juzhionline.im.db.Message;
import com.elviza.oupeng.R;
import com.elviza.oupeng.router.ChatParams;
import com.elviza.oupeng.router.Router;
import com.elviza.oupeng.common.AppUtils;
import com.elviza.oupeng.common.AudioPlayer;
import com.elviza.oupeng.common.CallInviteSender;
import com.elviza.oupeng.common.ChatDetailHelper;
import com.elviza.oupeng.common.ChatMessageHelper;
import com.elviza.oupeng.data.api.ApiCallback;
import com.elviza.oupeng.data.api.ApiService;
import com.elviza.oupeng.data.model.BaseModel;
import com.elviza.oupeng.data.model.PicInfo;
import com.elviza.oupeng.data.model.QaMessage;
import com.elviza.oupeng.data.model.QaMsg;
import com.elviza.oupeng.data.preference.GiftPreference;
import com.elviza.oupeng.data.preference.SwitchPreference;
import com.elviza.oupeng.data.preference.UserPreference;
import com.elviza.oupeng.event.QAEvent;
import com.elviza.oupeng.event.SeeDetailEvent;
import com.elviza.oupeng.parcelable.PrivateMessageParcelable;
import com.elviza.oupeng.ui.detail.ImageTransformation;
import com.online.library.adapter.RecyclerViewHolder;
import com.online.library.adapter.provider.ItemViewProvider;
import com.online.library.image.CropCircleTransformation;
import com.online.library.image.ImageLoader;
import com.online.library.image.ImageLoaderUtil;
import com.online.library.util.DateTimeUtil;
import com.online.library.util.DeviceUtil;
import com.online.library.util.GsonUtils;
import com.online.library.util.LaunchHelper;
import com.online.library.util.SharedPreferenceUtil;
import com.online.library.widget.ChatImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;

import org.greenrobot.eventbus.EventBus;

public class LeftTextChatProvider implements ItemViewProvider {
    private Context context;
    private String avatarUrl;
    private FragmentManager fragmentManager;
    /**
     * The list the adapter displays. bindLeftMessage reads the entry at position - 1 to decide
     * whether to show a timestamp, so its indexes must match the positions passed to convert.
     */
    private List<Message> messages;
    /**
     * Shared by the accept and callback listeners of every row. A tap counts only when more than
     * 2000 ms have passed since the last counted tap.
     */
    private long lastClickTime = 0;
    /**
     * The 30 s countdown for an invitation bound within 2 s of its creation. There is one field
     * for the whole provider, so binding another such row replaces the reference while the earlier
     * timer keeps running.
     */
    private CountDownTimer invitationTimer;
    /**
     * Counts down what is left of the 30 s window for an invitation bound between 2 s and 30 s
     * after creation. Like invitationTimer, each new bind of that kind overwrites it.
     */
    private CountDownTimer remainingTimer;
    /**
     * While true, invitationTimer's onFinish reports status "3". It starts true, and only
     * accepting, or refusing a remainingTimer invitation, sets it to false; nothing in this class
     * sets it back to true.
     */
    private boolean autoRejectEnabled = true;

    /**
     * Built with the no-argument Handler constructor, so it is tied to the looper of the thread
     * that creates the provider. What values 1 and 2 are handled the same way, and any other value
     * is ignored.
     */
    private Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                case 2:
                    // Each timer that is still referenced is cancelled, has its expiry callback
                    // run by hand, and is then dropped. Calling onFinish directly applies the
                    // expired look, and for invitationTimer it also applies the status "3" report,
                    // which cancel alone would skip.
                    if (invitationTimer != null) {
                        invitationTimer.cancel();
                        invitationTimer.onFinish();
                        invitationTimer = null;
                    }
                    if (remainingTimer != null) {
                        remainingTimer.cancel();
                        remainingTimer.onFinish();
                        remainingTimer = null;
                    }
                    break;
            }
        }
    };

    public LeftTextChatProvider(Context context, String avatarUrl,
                                FragmentManager fragmentManager, List<Message> messages) {
        this.context = context;
        this.avatarUrl = avatarUrl;
        this.fragmentManager = fragmentManager;
        this.messages = messages;
    }

    @Override
    public boolean isViewType(Object item, int position) {
        return isLeftMessage((Message) item, position);
    }

    /**
     * 判断是否是接收消息
     *
     * @param message
     * @param position
     * @return true:接收消息，false:其他
     */
    public boolean isLeftMessage(Message message, int position) {
        // With flag 0: type 1 gives true, type 4 gives true, and any type with extendType 3 gives
        // true. Any flag other than 0 gives false whatever the type.
        if ((message.getType() == 1 || message.getExtendType() == 3 || message.getType() == 4) && message.getFlag() == 0) {
            return true;
        }
        return false;
    }

    @Override
    public int getItemViewLayoutResId() {
        return R.layout.item_chat_text_left;
    }

    @Override
    public void convert(Object item, int position, RecyclerViewHolder holder) {
        // Delegates with the same cast as isViewType.
        bindLeftMessage((Message) item, position, holder);
    }

    /**
     * 绑定接收消息
     *
     * @param message
     * @param position
     * @param holder
     */
    public void bindLeftMessage(Message message, int position, RecyclerViewHolder holder) {
        ImageView ivAvatorLeft = holder.getView(R.id.item_chat_text_avatar_left);

        //显示聊天消息的左边用户头像
        int withdraw = message.getWithdraw();
        int randomTime = 0;
        if (withdraw == 1) {
            // On the first bind of a withdrawn message id, the id is recorded and the avatar is
            // loaded. The content then stays visible for a random delay before the notice replaces
            // it. nextInt(4) gives 0 to 3, and adding 2 makes 2 to 5 seconds.
            if (UserPreference.isFirstInfoChat(message.getMsgId())) {
                UserPreference.setFirstIntoChat(message.getMsgId());
                Random random = new Random();
                randomTime = random.nextInt(4) + 2;
                ImageLoaderUtil.getInstance().loadImage(context, new ImageLoader.Builder()
                        .transform(new CropCircleTransformation(context))
                        .placeHolder(AppUtils.getAvatarPlaceholder()).error(AppUtils.getAvatarPlaceholder())
                        .url(avatarUrl)
                        .imageView(ivAvatorLeft).build());
                // Setting 2 lets the plain-text branch further down make the text visible during
                // the delay, because it shows text only when withdraw is not 1.
                withdraw = 2;
            }
            // randomTime stays 0 when this message id was bound before, so the notice replaces the
            // content at once.
            if (randomTime == 0) {
                holder.setVisibility(R.id.item_chat_text_revocation, true);
                holder.setText(R.id.item_chat_text_revocation, context.getString(R.string.revocation));
                ivAvatorLeft.setVisibility(View.GONE);
                holder.setVisibility(R.id.item_chat_send_video_left, false);
                holder.setVisibility(R.id.item_chat_text_left, false);
            } else {
                // The runnable changes the captured holder, not the message. It runs on the looper
                // of the binding thread after randomTime * 1000 ms, e.g. 3000 ms for randomTime 3,
                // unless the row has been rebound to another position by then.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (holder.getLayoutPosition() != position) {
                            return;
                        }
                        holder.setVisibility(R.id.item_chat_text_revocation, true);
                        holder.setText(R.id.item_chat_text_revocation, context.getString(R.string.revocation));
                        ivAvatorLeft.setVisibility(View.GONE);
                        holder.setVisibility(R.id.item_chat_send_video_left, false);
                        holder.setVisibility(R.id.item_chat_text_left, false);
                    }
                }, randomTime * 1000);
            }
        } else {
            // Not withdrawn: the notice is hidden and the avatar is shown and reloaded. This
            // resets a recycled row that last showed a withdrawn message.
            holder.setVisibility(R.id.item_chat_text_revocation, false);
            if (ivAvatorLeft != null) {
                ivAvatorLeft.setVisibility(View.VISIBLE);
                ImageLoaderUtil.getInstance().loadImage(context, new ImageLoader.Builder()
                        .transform(new CropCircleTransformation(context))
                        .placeHolder(AppUtils.getAvatarPlaceholder()).error(AppUtils.getAvatarPlaceholder())
                        .url(avatarUrl)
                        .imageView(ivAvatorLeft).build());
            }
        }
        // These views are fetched once per bind and captured by the click listeners and timers
        // created below. Those callbacks keep changing these views even after the holder is
        // rebound.
        TextView sendVideoTvCounDownLeft = holder.getView(R.id.item_chat_send_video_tv_countdown_left);
        ImageView sendVideoIvLeft = holder.getView(R.id.item_chat_send_video_iv_left);
        TextView sendVideoTvPriceLeft = holder.getView(R.id.item_chat_send_video_tv_price_left);
        TextView sendVideoTvChargeLeft = holder.getView(R.id.item_chat_send_video_tv_charge_left);
        TextView sendVideoTvRefuseLeft = holder.getView(R.id.item_chat_send_video_tv_refuse_left);
        TextView sendVideoTvCallbackLeft = holder.getView(R.id.item_chat_send_video_tv_callback_left);
        TextView sendVideoTvAcceptLeft = holder.getView(R.id.item_chat_send_video_tv_accept_left);
        TextView sendVideoTvLeft = holder.getView(R.id.item_chat_send_video_tv_left);
        ImageView privateMessageIvLeft = holder.getView(R.id.item_chat_private_message_iv_left);
        ImageView sendTextLeft = holder.getView(R.id.iv_send_text);
        TextView privateMessageTvLeft = holder.getView(R.id.item_chat_private_message_tv_left);
        TextView tvSendType = holder.getView(R.id.tv_send_type);
        TextView tvSendText = holder.getView(R.id.tv_send_text_click);
        TextView privateMessageTvLeftCallback = holder.getView(R.id.item_chat_private_message_tv_callback_left);
        ChatImageView leftImage = holder.getView(R.id.item_chat_image_left);
        RelativeLayout leftPrivateImage = holder.getView(R.id.item_chat_private_image_left);
        ImageView privateVideoLockLeft = holder.getView(R.id.private_video_lock_iv_left);
        RelativeLayout privateVideoUnlockLeft = holder.getView(R.id.item_private_video_unlock_left);
        //左边语音
        ImageView ivLeftVoice = holder.getView(R.id.item_chat_voice_left);
        TextView ivLeftVoiceDuration = holder.getView(R.id.item_chat_voice_left_duration);
        LinearLayout ivLeftVoiceLayout = holder.getView(R.id.item_chat_voice_left_ll);
        //左边文字下得线
        holder.getView(R.id.item_chat_view_bottom);
        //左边礼物
        LinearLayout sendGiftsLl = holder.getView(R.id.item_chat_ll_left_send_gifts);
        ImageView serderGiftsImage = holder.getView(R.id.item_chat_iv_left_gifts);
        TextView sendGiftsTvBoyOrGirl = holder.getView(R.id.item_chat_tv_left_meinv_or_shuaige);
        TextView sendGiftsNum = holder.getView(R.id.item_chat_tv_left_gifts_num);

        //点击头像查看详情
        if (ivAvatorLeft != null) {
            // Tapping the avatar only posts a SeeDetailEvent, which carries no data. Whatever
            // subscribes decides what to open.
            ivAvatorLeft.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    EventBus.getDefault().post(new SeeDetailEvent());
                }
            });
        }
        //问答语音片段
        LinearLayout chatQaVoiceLl = holder.getView(R.id.item_chat_voice_left_ll_qa_voice);
        ImageView chatQaVoiceIv = holder.getView(R.id.item_chat_voice_iv_qa_left);
        TextView chatQaVoiceTv = holder.getView(R.id.item_chat_voice_tv_qa_time);
        if (message != null) {
            //根据消息的创建时间判断是否应该显示聊天时间
            if (position > 0) {
                // Reads the neighbouring message from the shared list, so this relies on the list
                // matching the adapter's positions.
                long lastCreateTime = messages.get(position - 1).getCreateTime();
                if ((message.getCreateTime() - lastCreateTime) / (1000 * 60) > 5) {
                    holder.getView(R.id.item_chat_text_time_left).setVisibility(View.VISIBLE);
                    //显示聊天时间
                    String timeStr = DateTimeUtil.convertTimeMillis2String(message.getCreateTime());
                    holder.setText(R.id.item_chat_text_time_left, timeStr);
                } else {
                    TextView textLeftTime = holder.getView(R.id.item_chat_text_time_left);
                    if (textLeftTime != null) {
                        textLeftTime.setVisibility(View.GONE);
                    }
                }
            } else {
                //显示聊天时间
                holder.getView(R.id.item_chat_text_time_left).setVisibility(View.VISIBLE);
                String timeStr = DateTimeUtil.convertTimeMillis2String(message.getCreateTime());
                holder.setText(R.id.item_chat_text_time_left, timeStr);
            }
            String content = message.getContent();
            // Content containing both '{' and '}' that parses as a PicInfo gift payload is shown in
            // the gift layout; other text, braces and all, is shown as text. content is
            // dereferenced here, so it must be non-null.
            PicInfo giftInfo = content.contains("{") && content.contains("}") ? GsonUtils.fromJson(content, PicInfo.class) : null;
            // Gift payload: every other sub-layout is hidden and only the gift strip is shown.
            if (giftInfo != null) {
                holder.setVisibility(R.id.item_chat_text_left, false);
                holder.setVisibility(R.id.item_chat_voice_left_ll, false);
                holder.setVisibility(R.id.item_chat_private_message_left, false);
                holder.setVisibility(R.id.item_private_video_unlock_left, false);
                holder.setVisibility(R.id.item_chat_private_image_left, false);
                holder.setVisibility(R.id.item_chat_send_video_left, false);
                sendGiftsLl.setVisibility(View.VISIBLE);
                ImageLoaderUtil.getInstance().loadImage(context, new ImageLoader.Builder()
                        .url(giftInfo.getPicIcon())
                        .placeHolder(0).error(0)
                        .imageView(serderGiftsImage).build());
                // The greeting text depends on the local user's gender in UserPreference, not on
                // the sender's.
                if (UserPreference.isMale()) {
                    sendGiftsTvBoyOrGirl.setText(context.getString(R.string.hi_boy));
                } else {
                    sendGiftsTvBoyOrGirl.setText(context.getString(R.string.hi_girl));
                }
                // Built as count + the R.string.one unit + gift name, with the count taken from
                // the parsed payload.
                sendGiftsNum.setText(giftInfo.getPicNum() + context.getString(R.string.one) + giftInfo.getPicName());
            } else {
                if (sendGiftsLl != null) {
                    sendGiftsLl.setVisibility(View.GONE);
                }
                // These values are captured by the accept and callback listeners of a
                // call-invitation row.
                String userNikeName = message.getFromNickName();
                String userAvatarUrl = message.getFromAvatar();
                String userAccount = message.getFromAccount();
                String userId = String.valueOf(message.getFromUid());
                int extendType = message.getExtendType();
                int hostCallTag = message.getHostCallTag();
                Map<String, String> ext = message.getExt();
                // The price label is filled whenever ext holds a non-empty hostPrice, for any
                // extendType. Whether it is visible is decided only in the call-invitation branch,
                // from SwitchPreference.
                if (ext != null) {
                    String price = ext.get("hostPrice");
                    if (!TextUtils.isEmpty(price)) {
                        sendVideoTvPriceLeft.setText(price + context.getString(R.string.invite_video_unit));
                    }
                }
                // extendType 19 is a voice question whose JSON sits in qaContent. The text and
                // call layouts are hidden, and the QA voice strip is shown.
                if (extendType == 19) {
                    chatQaVoiceLl.setVisibility(View.VISIBLE);
                    chatQaVoiceIv.setVisibility(View.VISIBLE);
                    chatQaVoiceTv.setVisibility(View.VISIBLE);
                    holder.setVisibility(R.id.item_chat_text_left, false);
                    holder.setVisibility(R.id.item_chat_send_video_left, false);
                    String questionContent = message.getQaContent();
                    if (!TextUtils.isEmpty(questionContent)) {
                        // Gson throws on malformed JSON, and that exception would leave this bind.
                        // A null result, which Gson gives for an empty document, skips the rest.
                        QaMessage qaMessage = new Gson().fromJson(questionContent, QaMessage.class);
                        if (qaMessage != null) {
                            QaMsg qaMsg = new QaMsg(message.getMsgId(), message.getFromAccount(), 1);
                            // The QAEvent is posted on every bind while qaClickStatus is 0, so
                            // scrolling the row back into view posts it again.
                            if (message.getQaClickStatus() == 0) {
                                QAEvent qaEvent = new QAEvent(qaMessage, message.getFromAccount(), message.getFromUid(), qaMsg);
                                EventBus.getDefault().post(qaEvent);
                            }
                            // The duration is shown with a trailing apostrophe: 7 becomes "7'".
                            chatQaVoiceTv.setText(TextUtils.concat(message.getAudioDuration() + "",
                                    "'").toString());
                            chatQaVoiceLl.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Plays the question content of the parsed QaMessage. When
                                    // playback completes, the icon is reset to the last wave
                                    // frame.
                                    AudioPlayer.getInstance().playVoice(qaMessage.getQuestionContent(), chatQaVoiceIv, context, new AudioPlayer.PlayCompleteListener() {
                                        @Override
                                        public void onComplete() {
                                            chatQaVoiceIv.setImageResource(R.drawable.sound_wave_left3);
                                        }
                                    });
                                }
                            });
                        }
                    }
                } else {
                    // For any other extendType, content containing ".mp3" is treated as a voice
                    // clip. The content string itself is passed to AudioPlayer as the source.
                    if (content.contains(".mp3")) {
                        chatQaVoiceLl.setVisibility(View.VISIBLE);
                        chatQaVoiceIv.setVisibility(View.VISIBLE);
                        chatQaVoiceTv.setVisibility(View.VISIBLE);
                        holder.setVisibility(R.id.item_chat_text_left, false);
                        holder.setVisibility(R.id.item_chat_send_video_left, false);
                        // The duration label is the fixed value 5, shown as "5'", whatever the
                        // clip's real length.
                        chatQaVoiceTv.setText(TextUtils.concat(String.valueOf(5),
                                "'").toString());
                        chatQaVoiceLl.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Builds an animation from the three wave frames each time the
                                // strip is tapped, then sets it on the icon and starts it.
                                List<Drawable> drawables = new ArrayList<>();
                                drawables.add(context.getDrawable(R.drawable.sound_wave_left1));
                                drawables.add(context.getDrawable(R.drawable.sound_wave_left2));
                                drawables.add(context.getDrawable(R.drawable.sound_wave_left3));
                                AnimationDrawable drawable = AppUtils.createAnimationDrawable(drawables, true, 200);
                                holder.setImageDrawable(R.id.item_chat_voice_iv_qa_left, drawable);
                                drawable.start();
                                // Any clip already playing, even one from another row, is stopped
                                // before this one starts.
                                if (AudioPlayer.getInstance().isPlaying()) {
                                    AudioPlayer.getInstance().stop();
                                }
                                AudioPlayer.getInstance().play(message.getContent(), new AudioPlayer.PlayCompleteListener() {
                                    @Override
                                    public void onComplete() {
                                        // When playback ends the animation stops, and the icon
                                        // settles on the last frame so it matches the idle look
                                        // set elsewhere.
                                        drawable.stop();
                                        chatQaVoiceIv.setImageResource(R.drawable.sound_wave_left3);
                                    }
                                });
                            }
                        });
                    }
                }
                // extendType 9 only posts a QAEvent, passing the string userId where extendType 19
                // passes fromUid. It changes no layout, so the row goes on to the plain-text
                // branch below.
                if (extendType == 9) {
                    String questionMsg = message.getQaContent();
                    if (!TextUtils.isEmpty(questionMsg)) {
                        QaMessage qaMessage = new Gson().fromJson(questionMsg, QaMessage.class);
                        if (qaMessage != null) {
                            QaMsg qaMsg = new QaMsg(message.getMsgId(), message.getFromAccount(), 1);
                            if (message.getQaClickStatus() == 0) {
                                QAEvent qaEvent = new QAEvent(qaMessage, message.getFromAccount(), userId, qaMsg);
                                EventBus.getDefault().post(qaEvent);
                            }
                        }
                    }
                }
                // extendType 5 is a gift looked up by gift id. If GiftPreference has no entry, the
                // strip is still shown but keeps whatever image and text the recycled views last
                // held.
                if (extendType == 5) {
                    /*聊天送礼物图标显示*/
                    holder.setVisibility(R.id.item_chat_text_left, false);
                    holder.setVisibility(R.id.item_chat_voice_left_ll, false);
                    holder.setVisibility(R.id.item_chat_private_message_left, false);
                    holder.setVisibility(R.id.item_private_video_unlock_left, false);
                    holder.setVisibility(R.id.item_chat_private_image_left, false);
                    holder.setVisibility(R.id.item_chat_send_video_left, false);
                    sendGiftsLl.setVisibility(View.VISIBLE);
                    PicInfo picInfo = GiftPreference.getPicInfo(message.getGiftId());
                    if (picInfo != null) {
                        ImageLoaderUtil.getInstance().loadImage(context, new ImageLoader.Builder()
                                .url(picInfo.getPicIcon())
                                .placeHolder(0).error(0)
                                .imageView(serderGiftsImage).build());
                        if (UserPreference.isMale()) {
                            sendGiftsTvBoyOrGirl.setText(context.getString(R.string.hi_boy));
                        } else {
                            sendGiftsTvBoyOrGirl.setText(context.getString(R.string.hi_girl));
                        }
                        // Here the count comes from the message content, unlike the JSON payload
                        // path, which uses getPicNum.
                        sendGiftsNum.setText(message.getContent() + context.getString(R.string.one) + picInfo.getPicName());
                    }
                } else {
                    // A call invitation: extendType 4 is labelled as voice and 2 as video. The
                    // state depends on the message's age at bind time: over 30 s is expired, up to
                    // 2 s gets a fresh 30 s timer, and anything in between gets a timer for the
                    // remainder.
                    if (extendType == 2 || extendType == 4) {
                        // The bind time. The callback listener ignores taps until 8 s after it.
                        long sendVideoTime = System.currentTimeMillis();
                        holder.setVisibility(R.id.item_chat_text_left, false);
                        holder.setVisibility(R.id.item_chat_private_message_left, false);
                        holder.setVisibility(R.id.item_private_video_unlock_left, false);
                        holder.setVisibility(R.id.item_chat_private_image_left, false);
                        holder.setVisibility(R.id.item_chat_send_video_left, true);
                        holder.setVisibility(R.id.item_chat_voice_left_ll_qa_voice, false);
                        // Already expired: refuse and accept are hidden and only the callback
                        // button is shown. No timer is started, so no status is reported.
                        if (System.currentTimeMillis() - message.getCreateTime() > 30_000) {
                            sendVideoTvRefuseLeft.setVisibility(View.GONE);
                            sendVideoTvAcceptLeft.setVisibility(View.GONE);
                            sendVideoTvCallbackLeft.setVisibility(View.VISIBLE);
                            sendVideoTvCounDownLeft.setText(context.getString(R.string.invalable));
                        } else {
                            if (System.currentTimeMillis() - message.getCreateTime() <= 2000) {
                                // A fresh timer always runs the full 30,000 ms, even though up to
                                // 2 s of the invitation has already passed.
                                invitationTimer = new CountDownTimer(30_000, 1000) {
                                    @Override
                                    public void onTick(long millisUntilFinished) {
                                        // The division truncates, so 29,400 ms left shows "29s".
                                        // The buttons are shown again on every tick, which
                                        // restores them on a recycled row.
                                        sendVideoTvCounDownLeft.setText(millisUntilFinished / 1000 + "s");
                                        sendVideoTvRefuseLeft.setVisibility(View.VISIBLE);
                                        sendVideoTvAcceptLeft.setVisibility(View.VISIBLE);
                                        sendVideoTvCallbackLeft.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onFinish() {
                                        sendVideoTvRefuseLeft.setVisibility(View.GONE);
                                        sendVideoTvAcceptLeft.setVisibility(View.GONE);
                                        sendVideoTvCallbackLeft.setVisibility(View.VISIBLE);
                                        sendVideoTvCounDownLeft.setText(context.getString(R.string.invalable));
                                        // Expiry reports status "3" only while no accept or
                                        // remainder-refuse has cleared autoRejectEnabled.
                                        if (autoRejectEnabled) {
                                            reportCallStatus(String.valueOf(message.getFromUid()), "3");
                                        }
                                    }
                                };
                                invitationTimer.start();
                                sendVideoTvRefuseLeft.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        sendVideoTvRefuseLeft.setVisibility(View.GONE);
                                        // The handler message is processed after this listener
                                        // returns, so the cancel/onFinish below always runs first.
                                        // The handler then finishes whatever the timer fields
                                        // still hold; invitationTimer is cleared below, so this
                                        // refuse reports status "3" once. Refusing here leaves
                                        // autoRejectEnabled as it is, so the manual onFinish is
                                        // what reports it.
                                        timerHandler.sendEmptyMessage(1);
                                        sendVideoTvAcceptLeft.setVisibility(View.GONE);
                                        sendVideoTvCallbackLeft.setVisibility(View.VISIBLE);
                                        sendVideoTvCounDownLeft.setText(context.getString(R.string.invalable));
                                        invitationTimer.cancel();
                                        invitationTimer.onFinish();
                                        invitationTimer = null;
                                    }
                                });
                            } else {
                                // The remainder is worked out again from the current time. For
                                // example, an invitation created 12,000 ms ago gets an 18,000 ms
                                // timer whose first tick shows about "18s".
                                if ((30_000 - (System.currentTimeMillis() - message.getCreateTime())) >= 0) {
                                    remainingTimer = new CountDownTimer((30_000 - (System.currentTimeMillis() - message.getCreateTime())), 1000) {
                                        @Override
                                        public void onTick(long millisUntilFinished) {
                                            sendVideoTvCounDownLeft.setText(millisUntilFinished / 1000 + "s");
                                            sendVideoTvRefuseLeft.setVisibility(View.VISIBLE);
                                            sendVideoTvAcceptLeft.setVisibility(View.VISIBLE);
                                            sendVideoTvCallbackLeft.setVisibility(View.GONE);
                                        }

                                        @Override
                                        public void onFinish() {
                                            sendVideoTvRefuseLeft.setVisibility(View.GONE);
                                            sendVideoTvAcceptLeft.setVisibility(View.GONE);
                                            sendVideoTvCallbackLeft.setVisibility(View.VISIBLE);
                                            sendVideoTvCounDownLeft.setText(context.getString(R.string.invalable));
                                        }
                                    };
                                    remainingTimer.start();
                                    sendVideoTvRefuseLeft.setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            sendVideoTvRefuseLeft.setVisibility(View.GONE);
                                            // remainingTimer is not cleared in this listener, so
                                            // the queued message cancels and finishes it again
                                            // after the listener returns and then clears the
                                            // field.
                                            timerHandler.sendEmptyMessage(2);
                                            sendVideoTvAcceptLeft.setVisibility(View.GONE);
                                            sendVideoTvCallbackLeft.setVisibility(View.VISIBLE);
                                            sendVideoTvCounDownLeft.setText(context.getString(R.string.invalable));
                                            remainingTimer.cancel();
                                            remainingTimer.onFinish();
                                            // Refusing during the remainder window reports "2".
                                            // Clearing autoRejectEnabled here also stops any
                                            // invitationTimer from reporting "3" when it expires.
                                            reportCallStatus(String.valueOf(message.getFromUid()), "2");
                                            autoRejectEnabled = false;
                                        }
                                    });
                                }
                            }
                        }
                        // The charge and price labels show only when getAllPay() returns 1. Any
                        // other value hides them, even if a price was filled in.
                        if (SwitchPreference.getAllPay() == 1) {
                            sendVideoTvChargeLeft.setVisibility(View.VISIBLE);
                            sendVideoTvPriceLeft.setVisibility(View.VISIBLE);
                        } else {
                            sendVideoTvChargeLeft.setVisibility(View.GONE);
                            sendVideoTvPriceLeft.setVisibility(View.GONE);
                        }
                        // A counted tap places the call. With hostCallTag 0 it goes through
                        // CallInviteSender.sendInvite, with a channel string made by joining the
                        // sender id and the local id, for example "42" and 7 giving "427". With
                        // hostCallTag 1 it goes through startCallInvite. Type 1 is used for voice
                        // and 0 for video.
                        sendVideoTvAcceptLeft.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if ((System.currentTimeMillis() - lastClickTime) > 2000) {
                                    lastClickTime = System.currentTimeMillis();
                                    if (hostCallTag == 0 && extendType == 4) {
                                        CallInviteSender.sendInvite(userId + UserPreference.getId(), userAccount,
                                                userId, avatarUrl, 1, context, "2");
                                        sendVideoTvLeft.setText(context.getString(R.string.user_detail_voice));
                                        sendVideoIvLeft.setImageResource(R.drawable.icon_voice_invite);
                                    } else if (hostCallTag == 0 && extendType == 2) {
                                        CallInviteSender.sendInvite(userId + UserPreference.getId(), userAccount,
                                                userId, avatarUrl, 0, context, "2");

                                        sendVideoTvLeft.setText(context.getString(R.string.video_video));
                                        sendVideoIvLeft.setImageResource(R.drawable.icon_vido_invite);

                                    }
                                    if (hostCallTag == 1 && extendType == 4) {
                                        startCallInvite(userNikeName, userAvatarUrl, userAccount, userId, 1);
                                        sendVideoTvLeft.setText(context.getString(R.string.user_detail_voice));
                                        sendVideoIvLeft.setImageResource(R.drawable.icon_voice_invite);
                                    } else if (hostCallTag == 1 && extendType == 2) {
                                        startCallInvite(userNikeName, userAvatarUrl, userAccount, userId, 0);
                                        sendVideoTvLeft.setText(context.getString(R.string.video_video));
                                        sendVideoIvLeft.setImageResource(R.drawable.icon_vido_invite);
                                    }
                                }
                                // These two steps sit outside the 2000 ms check, so every tap
                                // reports "1" and clears autoRejectEnabled, including taps that
                                // place no call.
                                reportCallStatus(String.valueOf(message.getFromUid()), "1");
                                autoRejectEnabled = false;
                            }
                        });
                        //邀请失效后点击回拨
                        sendVideoTvCallbackLeft.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if ((System.currentTimeMillis() - sendVideoTime) > (8 * 1000)) {
                                    if ((System.currentTimeMillis() - lastClickTime) > 2000) {
                                        lastClickTime = System.currentTimeMillis();
                                        if (extendType == 4) {
                                            startCallInvite(userNikeName, userAvatarUrl, userAccount, userId, 1);
                                            sendVideoTvLeft.setText(context.getString(R.string.user_detail_voice));
                                            sendVideoIvLeft.setImageResource(R.drawable.icon_voice_invite);
                                        } else if (extendType == 2) {
                                            startCallInvite(userNikeName, userAvatarUrl, userAccount, userId, 0);
                                            sendVideoTvLeft.setText(context.getString(R.string.video_video));
                                            sendVideoIvLeft.setImageResource(R.drawable.icon_vido_invite);
                                        }
                                    }
                                }
                            }
                        });
                        // Sets the label and icon on every bind, so a recycled row shows the right
                        // call kind even before any tap.
                        if (extendType == 4) {
                            sendVideoTvLeft.setText(context.getString(R.string.user_detail_voice));
                            sendVideoIvLeft.setImageResource(R.drawable.icon_voice_invite);
                        } else {
                            sendVideoTvLeft.setText(context.getString(R.string.video_video));
                            sendVideoIvLeft.setImageResource(R.drawable.icon_vido_invite);
                        }
                    } else if (extendType == 3) {
                        // Locked text or gift item. A gift id unknown to GiftPreference shows no
                        // gift name and the placeholder image.
                        // Tapping hands the whole message to ChatMessageHelper.unlockMessage.
                        if (message.getType() == 1 || message.getType() == 2) {
                            holder.setVisibility(R.id.item_chat_text_left, false);
                            holder.setVisibility(R.id.item_chat_voice_left_ll, false);
                            holder.setVisibility(R.id.item_send_text_left, true);
                            holder.setVisibility(R.id.item_chat_private_message_left, false);
                            holder.setVisibility(R.id.item_private_video_unlock_left, false);
                            holder.setVisibility(R.id.item_chat_private_image_left, false);
                            holder.setVisibility(R.id.item_chat_send_video_left, false);
                            PicInfo lockedGift = GiftPreference.getPicInfo(message.getGiftId());
                            // The label is the R.string.one_one text with the gift name appended.
                            // For an unknown gift id, only the prefix is shown.
                            holder.setText(R.id.tv_send_type, context.getString(R.string.one_one) + (lockedGift != null ? lockedGift.getPicName() : ""));
                            ImageLoaderUtil.getInstance().loadImage(context, new ImageLoader.Builder().placeHolder(AppUtils.getImagePlaceholder()).error(AppUtils.getImagePlaceholder())
                                    .url(lockedGift != null ? lockedGift.getPicIcon() : null)
                                    .imageView(sendTextLeft).build());
                            tvSendText.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    ChatMessageHelper chatMessageHelper = new ChatMessageHelper();
                                    chatMessageHelper.unlockMessage(context, message.getMsgId(), message.getGiftId(), String.valueOf(message.getFromUid()),
                                            message.getFromAccount(), message.getFromNickName(), message.getFromAvatar(), message.getType());
                                }
                            });
                        } else {
                            // A value stored under this message id picks the view. Non-null gives
                            // the direct image or video views, and null gives the views whose taps
                            // go to ChatDetailHelper.unlockMessage.
                            String imageTag = SharedPreferenceUtil.getStringValue(context, message.getMsgId(), message.getMsgId(), null);
                            if (imageTag != null) {
                                /*图片消息*/
                                if (message.getType() == 3) {
                                    holder.setVisibility(R.id.item_send_text_left, false);
                                    holder.setVisibility(R.id.item_chat_text_left, false);
                                    holder.setVisibility(R.id.item_chat_voice_left_ll, false);
                                    holder.setVisibility(R.id.item_chat_private_message_left, false);
                                    holder.setVisibility(R.id.item_private_video_unlock_left, false);
                                    holder.setVisibility(R.id.item_chat_private_image_left, true);
                                    holder.setVisibility(R.id.item_chat_send_video_left, false);
                                    // The image box is a third of the screen width, with the
                                    // height 4/3 of that. For example, a 1080 px wide screen gives
                                    // 360 by 480 px.
                                    int widthPx = DeviceUtil.getScreenWidth(context) / 3;
                                    int heightPx = (int) (widthPx * 1.3333334f);
                                    leftImage.setLayoutParams(new RelativeLayout.LayoutParams(widthPx, heightPx));
                                    ImageLoaderUtil.getInstance().loadImage(context, new ImageLoader.Builder()
                                            .placeHolder(AppUtils.getImagePlaceholder()).error(AppUtils.getImagePlaceholder())
                                            .url(message.getUrl()).imageView(leftImage).build());
                                    leftPrivateImage.setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // Opens VideoPlayerActivity with a parcel built from
                                            // the type, cast to short, and the content, url and
                                            // audio duration, even though this branch shows an
                                            // image.
                                            LaunchHelper.getInstance().launch(context, VideoPlayerActivity.class,
                                                    new PrivateMessageParcelable((short) message.getType(),
                                                            message.getContent(), message.getUrl(),
                                                            message.getAudioDuration()));

                                        }
                                    });
                                }
                                /*显示私密视频*/
                                if (message.getType() == 4) {
                                    holder.setVisibility(R.id.item_send_text_left, false);
                                    holder.setVisibility(R.id.item_chat_text_left, false);
                                    holder.setVisibility(R.id.item_chat_voice_left_ll, false);
                                    holder.setVisibility(R.id.item_chat_private_message_left, false);
                                    holder.setVisibility(R.id.item_private_video_unlock_left, true);
                                    holder.setVisibility(R.id.item_chat_private_image_left, false);
                                    holder.setVisibility(R.id.item_chat_send_video_left, false);
                                    // Tapping plays the video straight away through Router, using
                                    // the message url and thumbnail.
                                    privateVideoUnlockLeft.setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            ChatParams.VideoInfo videoInfo = new ChatParams.VideoInfo(message.getUrl(), message.getThumbnail());
                                            Router.openVideo(videoInfo);
                                        }
                                    });
                                }
                            } else {
                                /*图片消息*/
                                if (message.getType() == 3) {
                                    holder.setVisibility(R.id.item_send_text_left, false);
                                    holder.setVisibility(R.id.item_chat_text_left, false);
                                    holder.setVisibility(R.id.item_chat_voice_left_ll, false);
                                    holder.setVisibility(R.id.item_chat_private_message_left, false);
                                    holder.setVisibility(R.id.item_private_video_unlock_left, false);
                                    holder.setVisibility(R.id.item_chat_private_image_left, true);
                                    holder.setVisibility(R.id.item_chat_send_video_left, false);
                                    int widthPx = DeviceUtil.getScreenWidth(context) / 3;
                                    int heightPx = (int) (widthPx * 1.3333334f);
                                    leftImage.setLayoutParams(new RelativeLayout.LayoutParams(widthPx, heightPx));
                                    ImageLoaderUtil.getInstance().loadImage(context, new ImageLoader.Builder()
                                            .placeHolder(AppUtils.getImagePlaceholder()).error(AppUtils.getImagePlaceholder())
                                            .url(message.getUrl()).transform(new ImageTransformation(context)).imageView(leftImage).build());
                                    leftPrivateImage.setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            ChatDetailHelper chatDetailHelper = new ChatDetailHelper();
                                            chatDetailHelper.unlockMessage(context, message.getMsgId(), message.getGiftId(), String.valueOf(message.getFromUid()),
                                                    message.getFromAccount(), message.getFromNickName(), message.getFromAvatar(), message.getType());
                                        }
                                    });
                                }
                                /*显示私密视频*/
                                if (message.getType() == 4) {
                                    holder.setVisibility(R.id.item_send_text_left, false);
                                    holder.setVisibility(R.id.item_chat_text_left, false);
                                    holder.setVisibility(R.id.item_chat_voice_left_ll, false);
                                    // This branch shows the private-message card with a video icon
                                    // and label instead of a preview. Only the card's callback
                                    // view has a tap handler.
                                    holder.setVisibility(R.id.item_chat_private_message_left, true);
                                    holder.setVisibility(R.id.item_private_video_unlock_left, false);
                                    holder.setVisibility(R.id.item_chat_private_image_left, false);
                                    holder.setVisibility(R.id.item_chat_send_video_left, false);
                                    privateMessageIvLeft.setImageResource(R.drawable.icon_private_video);
                                    privateMessageTvLeft.setText(context.getString(R.string.video_video));
                                    privateMessageTvLeftCallback.setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            ChatDetailHelper chatDetailHelper = new ChatDetailHelper();
                                            chatDetailHelper.unlockMessage(context, message.getMsgId(), message.getGiftId(), String.valueOf(message.getFromUid()),
                                                    message.getFromAccount(), message.getFromNickName(), message.getFromAvatar(), message.getType());
                                        }
                                    });
                                }
                            }
                        }
                    } else {
                        // The default branch covers plain text, extendType 9 and every other
                        // extendType not handled above. All the special layouts are hidden first
                        // so a recycled row shows only text.
                        holder.setVisibility(R.id.item_send_text_left, false);
                        holder.setVisibility(R.id.item_chat_voice_left_ll, false);
                        holder.setVisibility(R.id.item_chat_private_message_left, false);
                        holder.setVisibility(R.id.item_private_video_unlock_left, false);
                        holder.setVisibility(R.id.item_chat_private_image_left, false);
                        holder.setVisibility(R.id.item_chat_send_video_left, false);

                        if (!TextUtils.isEmpty(message.getContent())) {
                            // ".mp3" content was set up as a voice strip earlier, so here only the
                            // text view is hidden.
                            if (content.contains(".mp3")) {
                                holder.setVisibility(R.id.item_chat_text_left, false);
                                holder.setVisibility(R.id.item_chat_send_video_left, false);
                            } else {
                                // A withdrawn message keeps its text hidden, but the local value 2
                                // from the first-bind delay lets the text show until the delayed
                                // notice replaces it.
                                if (withdraw != 1){
                                    holder.setVisibility(R.id.item_chat_text_left, true);
                                }
                                // The QA voice strip is hidden for non-voice text. An extendType
                                // 19 row falls through to this branch, so if its content is
                                // non-empty and has no ".mp3" the strip is hidden here.
                                holder.setVisibility(R.id.item_chat_voice_left_ll_qa_voice, false);
                                holder.setText(R.id.item_chat_text_left, AppUtils.parseContent(message.getContent()));
                            }
                        } else {
                            // For empty content, the QA strip is hidden unless this is an
                            // extendType 19 row, which keeps the strip set up above.
                            if (extendType != 19) {
                                holder.setVisibility(R.id.item_chat_voice_left_ll_qa_voice, false);
                            }
                            if (withdraw != 1){
                                holder.setVisibility(R.id.item_chat_text_left, true);
                            }
                            holder.setText(R.id.item_chat_text_left, message.getContent());
                        }

                        // A getIsUrl value of 1 makes the first web address in the displayed text
                        // blue, underlined and tappable. Text with no match is left as it is.
                        if (message.getIsUrl() == 1){
                            TextView textView = holder.getView(R.id.item_chat_text_left);
                            String text = textView.getText().toString();
                            final Matcher matcher = Patterns.WEB_URL.matcher(text);
                            if (matcher.find()){
                                final String link = matcher.group();
                                int index = text.indexOf(link);
                                SpannableString ss = new SpannableString(text);
                                ClickableSpan clickableSpan = new ClickableSpan() {
                                    @Override
                                    public void updateDrawState(TextPaint ds) {
                                        super.updateDrawState(ds);
                                        ds.setColor(context.getResources().getColor(R.color.blue_main_color));
                                        ds.setUnderlineText(true);
                                    }

                                    // The span's own click does nothing. Navigation comes from the
                                    // listener on the whole text view below, so a tap anywhere in
                                    // the message opens the link.
                                    public void onClick(View v) {
                                    }
                                };
                                ss.setSpan(clickableSpan, index, index+link.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                textView.setText(ss);

                                // This listener is set only when a link is found. A recycled text
                                // view that once held a link keeps its old listener until it is
                                // bound to another link.
                                holder.setOnClickListener(R.id.item_chat_text_left, new OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent intent = new Intent();
                                        intent.setAction(Intent.ACTION_VIEW);
                                        // A link found without a scheme, such as www.example.com, opens as http.
                                        Uri content_url = Uri.parse(link.matches("(?i)(https?|rtsp)://.*") ? link : "http://" + link);
                                        intent.setData(content_url);
                                        context.startActivity(intent);
                                    }
                                });
                            }
                        }
                    }
                }
            }
        }
    }

    private void startCallInvite(String userNikeName, String userAvatarUrl, String userAccount,
                                 String userId, int type) {

        // The call starts only when a FragmentManager was supplied. userId must parse as a long,
        // or Long.parseLong throws NumberFormatException.
        if (fragmentManager != null) {
            CallInviteSender.startCall(new ChatParams.CallInviteParams("", false, Long.parseLong(userId), userAccount,
                    userNikeName, userAvatarUrl, type, 0), context, "1");
        }
    }

    /**
     * Sends the local id, the peer id, the fixed value "11" and the status. Values used in this
     * class are "1" on accept, "2" on refusing during the remainder window and "3" from
     * invitationTimer's expiry. Both callbacks are empty, so a success or a failure changes
     * nothing here.
     */
    private void reportCallStatus(String userId, String status) {
        ApiService.sendCallResult(UserPreference.getId(), userId,
                "11", status, new ApiCallback<BaseModel>() {
                    @Override
                    public void onSuccess(BaseModel result, boolean isEmpty) {
                    }

                    @Override
                    public void onFailure(String error, boolean isEmpty) {
                    }
                });
    }
}
