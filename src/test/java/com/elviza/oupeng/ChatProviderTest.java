/*
 * Drives LeftTextChatProvider through a real ProviderRecyclerViewAdapter under Robolectric and
 * checks what each kind of received message shows and does. Each test adds messages to the shared
 * list with add and binds rows with bind. It then reads views, clicks them, advances the paused
 * main looper or waits for requests that BackendServer records. setUp seeds the user and gift
 * preferences before the provider is made, and tearDown stops the audio player and closes Support
 * so no state passes to the next test.
 */
package com.elviza.oupeng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elviza.oupeng.common.AudioPlayer;
import com.elviza.oupeng.event.QAEvent;
import com.elviza.oupeng.event.SeeDetailEvent;
import com.elviza.oupeng.parcelable.PrivateMessageParcelable;
import com.elviza.oupeng.ui.chat.LeftTextChatProvider;
import com.elviza.oupeng.ui.chat.VideoPlayerActivity;
import com.google.gson.Gson;
import com.juzhionline.im.db.Message;
import com.online.library.adapter.ProviderRecyclerViewAdapter;
import com.online.library.adapter.RecyclerViewHolder;
import com.online.library.util.DateTimeUtil;
import com.online.library.util.LaunchHelper;

import backend.BackendServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class ChatProviderTest {
    /**
     * Made first in setUp and closed in tearDown; it collects the posted events that events()
     * returns.
     */
    private Support support;
    private FragmentActivity activity;
    private LeftTextChatProvider provider;
    private RecyclerView list;
    /**
     * The adapter and the provider share this list, so add changes what bind sees with no notify
     * call.
     */
    private final List<Message> messages = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        support = new Support();
        // The user's id. Call reports must carry it, and the accept test expects the channel to be
        // the sender id 1002 followed by it, which gives 100210457.
        Support.prefs("user").edit().putString("id", "10457").commit();
        // A gift saved under id g1, so a message naming giftId g1 can show its name without
        // carrying gift JSON itself.
        Support.prefs("gift").edit().putString("g1", "{\"picIcon\":\"\",\"picNum\":1,\"picName\":\"玫瑰\"}").commit();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        provider = new LeftTextChatProvider(activity, null, activity.getSupportFragmentManager(), messages);
        list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // A single-provider adapter, so every view type is 0 and an item the provider rejects
        // would throw from getItemViewType.
        list.setAdapter(new ProviderRecyclerViewAdapter(messages, provider));
    }

    @After
    public void tearDown() {
        // The player is reached through getInstance, so playback started in the voice test must
        // stop before the next test.
        AudioPlayer.getInstance().stop();
        support.close();
    }

    /** A received text message, with fields changed as given: name, value, ... */
    private Message add(Object... fields) {
        Map<String, Object> map = new HashMap<>();
        map.put("type", 1);
        // msgId is m plus the list size, so ids stay distinct: the third call gives m2.
        map.put("msgId", "m" + messages.size());
        map.put("createTime", System.currentTimeMillis());
        map.put("content", "你好");
        map.put("fromUid", 1002);
        map.put("fromAccount", "acc");
        // The pairs override the defaults in order, so add("type", 4) makes a received video; an
        // odd count throws on the missing value.
        for (int i = 0; i < fields.length; i += 2) {
            map.put((String) fields[i], fields[i + 1]);
        }
        Gson gson = new Gson();
        // A JSON round trip fills Message's private fields, which have no setters; Gson converts
        // the map's numbers to the int and long fields.
        Message message = gson.fromJson(gson.toJson(map), Message.class);
        messages.add(message);
        return message;
    }

    /** A new row of the list, bound to the message at position as the RecyclerView binds it. */
    private RecyclerViewHolder bind(int position) {
        ProviderRecyclerViewAdapter adapter = (ProviderRecyclerViewAdapter) list.getAdapter();
        // Each call creates and binds a fresh holder instead of using the RecyclerView's
        // recycling, so two binds of one position give two separate rows, which the retract test
        // relies on.
        RecyclerViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder;
    }

    private static boolean shown(RecyclerViewHolder holder, int id) {
        return holder.getView(id).getVisibility() == View.VISIBLE;
    }

    private static String text(RecyclerViewHolder holder, int id) {
        return holder.<TextView>getView(id).getText().toString();
    }

    private static void click(RecyclerViewHolder holder, int id) {
        holder.getView(id).performClick();
    }

    private static void idleFor(int seconds) {
        // Moves the paused main looper's clock ahead and runs every posted or delayed task that
        // falls due; work that waits on the wall clock is not moved.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static Map<String, String> awaitRequest(String path, int count) throws Exception {
        // Blocks until the server has recorded at least count requests to path, then returns the
        // count-th one as a map of names to values.
        Support.waitFor(() -> BackendServer.received(path).size() >= count);
        return BackendServer.received(path).get(count - 1);
    }

    @Test
    public void takesReceivedTextVideoAndLockedMessages() {
        // Accepted: a received text, a video, and a type 2 message with extendType 3. Rejected: a
        // plain type 2 and anything sent (flag 1).
        assertTrue(provider.isViewType(add("type", 1), 0));
        assertTrue(provider.isViewType(add("type", 4), 1));
        assertTrue(provider.isViewType(add("type", 2, "extendType", 3), 2));
        assertFalse(provider.isViewType(add("type", 2), 3));
        assertFalse(provider.isViewType(add("flag", 1), 4));
    }

    @Test
    public void timeShowsOnTheFirstRowAndAfterFiveMinutes() {
        // An hour back, so every createTime is in the past; rows 1 and 2 fall 1 and 10 minutes
        // after row 0.
        long start = System.currentTimeMillis() - 3_600_000;
        add("createTime", start);
        add("createTime", start + 60_000);
        add("createTime", start + 600_000);
        RecyclerViewHolder first = bind(0);
        assertEquals(DateTimeUtil.convertTimeMillis2String(start), text(first, R.id.item_chat_text_time_left));
        assertTrue(shown(first, R.id.item_chat_text_left));
        assertEquals("你好", text(first, R.id.item_chat_text_left));
        // Row 1 is one minute after row 0, under five, so it shows no time. Row 2 is nine minutes
        // after row 1 and ten after row 0, over five either way, so it shows the time.
        assertFalse(shown(bind(1), R.id.item_chat_text_time_left));
        assertTrue(shown(bind(2), R.id.item_chat_text_time_left));
    }

    @Test
    public void retractedMessageShowsTheNoticeLateTheFirstTime() {
        add("withdraw", 1);
        // On the first bind the retracted message still shows as text; after five seconds of
        // looper time the row turns to the notice and hides the bubble and the avatar.
        RecyclerViewHolder first = bind(0);
        assertFalse(shown(first, R.id.item_chat_text_revocation));
        assertTrue(shown(first, R.id.item_chat_text_left));
        idleFor(5);
        assertEquals("对方撤回了一条消息", text(first, R.id.item_chat_text_revocation));
        assertFalse(shown(first, R.id.item_chat_text_left));
        assertFalse(shown(first, R.id.item_chat_text_avatar_left));

        // A second bind of the same message shows the notice at once, so the delay happens only
        // once for each message.
        RecyclerViewHolder again = bind(0);
        assertTrue(shown(again, R.id.item_chat_text_revocation));
        assertFalse(shown(again, R.id.item_chat_text_left));
    }

    @Test
    public void giftsShowCountNameAndGreeting() {
        // Content that parses as gift JSON turns a text message into a gift row: picNum 3 and
        // picName make the count text, and the greeting follows the user's sex, here with no male
        // preference set.
        add("content", "{\"picIcon\":\"\",\"picNum\":3,\"picName\":\"玫瑰\"}");
        RecyclerViewHolder gift = bind(0);
        assertTrue(shown(gift, R.id.item_chat_ll_left_send_gifts));
        assertFalse(shown(gift, R.id.item_chat_text_left));
        assertEquals("3个玫瑰", text(gift, R.id.item_chat_tv_left_gifts_num));
        assertEquals("嗨，美女", text(gift, R.id.item_chat_tv_left_meinv_or_shuaige));

        // With male set to true the greeting changes; the extendType 5 row takes its name from
        // gift g1 saved in setUp and its count, 2, from content.
        Support.prefs("user").edit().putBoolean("male", true).commit();
        add("extendType", 5, "giftId", "g1", "content", "2");
        RecyclerViewHolder byId = bind(1);
        assertTrue(shown(byId, R.id.item_chat_ll_left_send_gifts));
        assertEquals("2个玫瑰", text(byId, R.id.item_chat_tv_left_gifts_num));
        assertEquals("嗨，帅哥", text(byId, R.id.item_chat_tv_left_meinv_or_shuaige));

        // Braces alone do not make a gift: content that is not gift JSON stays in the text bubble.
        add("content", "好的{笑}");
        RecyclerViewHolder braces = bind(2);
        assertFalse(shown(braces, R.id.item_chat_ll_left_send_gifts));
        assertEquals("好的{笑}", text(braces, R.id.item_chat_text_left));
    }

    @Test
    public void voiceQuestionsAndClipsPlay() {
        String question = "http://127.0.0.1:8090/question.mp3";
        String clip = "http://127.0.0.1:8090/clip.mp3";
        for (String url : new String[] {question, clip}) {
            // Robolectric's media player needs media info for each source; both clips are
            // registered as 3000 ms long with no prepare delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(3000, 0));
        }
        // An extendType 19 question with audioDuration 12 shows 12 followed by an apostrophe, and
        // binding posts one QAEvent carrying the question url and sender uid 1002.
        add("extendType", 19, "audioDuration", 12, "qaContent", "{\"questionContent\":\"" + question + "\"}");
        RecyclerViewHolder qa = bind(0);
        assertEquals("12'", text(qa, R.id.item_chat_voice_tv_qa_time));
        QAEvent event = support.events(QAEvent.class).get(0);
        assertEquals(question, event.qaMessage.getQuestionContent());
        assertEquals("1002", event.uid);
        click(qa, R.id.item_chat_voice_left_ll_qa_voice);
        // Playback starts within a second of the click and, as the clip lasts 3 s, has stopped by
        // the fourth second.
        idleFor(1);
        assertTrue(AudioPlayer.getInstance().isPlaying());
        idleFor(3);
        assertFalse(AudioPlayer.getInstance().isPlaying());

        // A text whose content is an audio url binds as a voice row, with the text bubble hidden;
        // it shows 5' even though no audioDuration is set.
        add("content", clip);
        RecyclerViewHolder voice = bind(1);
        assertEquals("5'", text(voice, R.id.item_chat_voice_tv_qa_time));
        assertFalse(shown(voice, R.id.item_chat_text_left));
        click(voice, R.id.item_chat_voice_left_ll_qa_voice);
        assertTrue(voice.<ImageView>getView(R.id.item_chat_voice_iv_qa_left).getDrawable() instanceof AnimationDrawable);
        idleFor(1);
        assertTrue(AudioPlayer.getInstance().isPlaying());

        // An extendType 9 question posts a second QAEvent on bind, but one with qaClickStatus 1
        // posts none, so the count stays at 2.
        add("extendType", 9, "qaContent", "{\"questionContent\":\"q\"}");
        bind(2);
        assertEquals(2, support.events(QAEvent.class).size());
        add("extendType", 9, "qaClickStatus", 1, "qaContent", "{\"questionContent\":\"q\"}");
        bind(3);
        assertEquals(2, support.events(QAEvent.class).size());
    }

    @Test
    public void expiredInviteOffersACallbackAfterEightSeconds() throws Exception {
        Map<String, String> ext = new HashMap<>();
        // hostPrice in ext fills the price view with the per-minute price, though that view stays
        // hidden.
        ext.put("hostPrice", "20");
        // Created a minute ago, past the invite window, so the row opens expired: callback shown,
        // accept hidden, and the countdown reading expired.
        add("extendType", 2, "createTime", System.currentTimeMillis() - 60_000, "ext", ext);
        RecyclerViewHolder row = bind(0);
        assertTrue(shown(row, R.id.item_chat_send_video_tv_callback_left));
        assertFalse(shown(row, R.id.item_chat_send_video_tv_accept_left));
        assertEquals("已失效", text(row, R.id.item_chat_send_video_tv_countdown_left));
        assertEquals("视频", text(row, R.id.item_chat_send_video_tv_left));
        assertEquals("20钻石/分钟", text(row, R.id.item_chat_send_video_tv_price_left));
        assertFalse(shown(row, R.id.item_chat_send_video_tv_price_left));

        // Two clicks 8.1 s apart must produce exactly one invite, sent to 1002 with type 0 for a
        // video invite.
        click(row, R.id.item_chat_send_video_tv_callback_left);
        Thread.sleep(8_100); // the wait runs on the wall clock
        click(row, R.id.item_chat_send_video_tv_callback_left);
        Map<String, String> invite = awaitRequest("call/invite", 1);
        assertEquals("1002", invite.get("remoteId"));
        assertEquals("0", invite.get("type"));
        assertEquals(1, BackendServer.received("call/invite").size());

        // With allPay set to 1 in the switch preferences, a new bind of the same message shows the
        // charge view.
        Support.prefs("switch").edit().putInt("allPay", 1).commit();
        assertTrue(shown(bind(0), R.id.item_chat_send_video_tv_charge_left));
    }

    @Test
    public void freshInviteCountsDownAndReportsItsEnd() throws Exception {
        // An extendType 4 invite is a voice invite.
        add("extendType", 4);
        RecyclerViewHolder row = bind(0);
        assertEquals("语音", text(row, R.id.item_chat_send_video_tv_left));
        // The countdown follows looper time: 2 s in it reads 27s or 28s, and 30 s later it has
        // expired, shown callback and reported status 3 with the user and sender ids.
        idleFor(2);
        assertTrue(text(row, R.id.item_chat_send_video_tv_countdown_left).matches("2[78]s"));
        idleFor(30);
        assertEquals("已失效", text(row, R.id.item_chat_send_video_tv_countdown_left));
        assertTrue(shown(row, R.id.item_chat_send_video_tv_callback_left));
        Map<String, String> result = awaitRequest("call/result", 1);
        assertEquals("3", result.get("status"));
        assertEquals("10457", result.get("userId"));
        assertEquals("1002", result.get("remoteId"));
    }

    @Test
    public void acceptCallsAndRefuseReportsInTheRemainingWindow() throws Exception {
        // Created ten seconds ago, so the invite is still live with part of its window left.
        add("extendType", 4, "createTime", System.currentTimeMillis() - 10_000);
        RecyclerViewHolder remaining = bind(0);
        // Refusing a live invite reports status 2 and turns the row to the callback state.
        click(remaining, R.id.item_chat_send_video_tv_refuse_left);
        assertEquals("2", awaitRequest("call/result", 1).get("status"));
        assertTrue(shown(remaining, R.id.item_chat_send_video_tv_callback_left));

        // A finished remaining-time timer is let go: a later refuse leaves this row alone.
        remaining.<TextView>getView(R.id.item_chat_send_video_tv_countdown_left).setText("其他");
        // Accepting a fresh video invite sends an invite on the channel made of the sender id and
        // the user id, then reports status 1.
        add("extendType", 2);
        RecyclerViewHolder fresh = bind(1);
        click(fresh, R.id.item_chat_send_video_tv_accept_left);
        Map<String, String> invite = awaitRequest("call/invite", 1);
        assertEquals("100210457", invite.get("channel"));
        assertEquals("1", awaitRequest("call/result", 2).get("status"));
        // After idling, the first row still shows its marker text, and a looper second later no
        // third result has been recorded.
        click(fresh, R.id.item_chat_send_video_tv_refuse_left);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("其他", text(remaining, R.id.item_chat_send_video_tv_countdown_left));
        idleFor(1);
        assertEquals(2, BackendServer.received("call/result").size());

        // An invite with hostCallTag 1 is accepted only once the gap after the last call has
        // passed, and it sends an empty channel.
        add("extendType", 4, "hostCallTag", 1);
        Thread.sleep(2_100); // past the 2 s between two calls, on the wall clock
        click(bind(2), R.id.item_chat_send_video_tv_accept_left);
        assertEquals("", awaitRequest("call/invite", 2).get("channel"));
    }

    @Test
    public void lockedItemsUnlockWithAGift() throws Exception {
        // A locked text (type 2, extendType 3) offers gift g1 by name. The click sends an unlock
        // request with its msgId and giftId, and then the msgId is stored as a key in a
        // preferences file of the same name.
        add("type", 2, "extendType", 3, "giftId", "g1", "msgId", "t1");
        RecyclerViewHolder text = bind(0);
        assertTrue(shown(text, R.id.item_send_text_left));
        assertEquals("送一个玫瑰", text(text, R.id.tv_send_type));
        click(text, R.id.tv_send_text_click);
        Map<String, String> unlock = awaitRequest("message/unlock", 1);
        assertEquals("t1", unlock.get("msgId"));
        assertEquals("g1", unlock.get("giftId"));
        Support.waitFor(() -> Support.prefs("t1").contains("t1"));

        add("type", 3, "extendType", 3, "msgId", "i1", "url", "http://127.0.0.1:8090/i1.jpg");
        RecyclerViewHolder image = bind(1);
        assertTrue(shown(image, R.id.item_chat_private_image_left));
        // A locked image row is a third of the screen width wide.
        int width = activity.getResources().getDisplayMetrics().widthPixels / 3;
        assertEquals(width, image.getView(R.id.item_chat_image_left).getLayoutParams().width);
        // The first click unlocks. After it is stored, a click on a freshly bound row opens
        // VideoPlayerActivity with a parcelable of type 3.
        click(image, R.id.item_chat_private_image_left);
        Support.waitFor(() -> Support.prefs("i1").contains("i1"));
        click(bind(1), R.id.item_chat_private_image_left);
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), viewer.getComponent().getClassName());
        PrivateMessageParcelable shown = viewer.getParcelableExtra(LaunchHelper.KEY_PARCELABLE);
        assertEquals(3, shown.type);

        add("type", 4, "extendType", 3, "msgId", "v1", "url", "http://127.0.0.1:8090/v1.mp4");
        RecyclerViewHolder video = bind(2);
        assertTrue(shown(video, R.id.item_chat_private_message_left));
        // A locked video unlocks through its callback view; only a rebind shows the unlock view
        // that plays it.
        click(video, R.id.item_chat_private_message_tv_callback_left);
        Support.waitFor(() -> Support.prefs("v1").contains("v1"));
        video = bind(2);
        assertTrue(shown(video, R.id.item_private_video_unlock_left));
        click(video, R.id.item_private_video_unlock_left);
        // The player is started through the application rather than the activity, so its intent is
        // read from the application's shadow.
        Intent player = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("http://127.0.0.1:8090/v1.mp4",
                ((PrivateMessageParcelable) player.getParcelableExtra(LaunchHelper.KEY_PARCELABLE)).url);
        // Sets the player screen up with that intent to check that it starts.
        Robolectric.buildActivity(VideoPlayerActivity.class, player).setup();

        // A giftId with no saved gift leaves the offer text without a gift name.
        add("type", 1, "extendType", 3, "giftId", "g9");
        assertEquals("送一个", text(bind(3), R.id.tv_send_type));
    }

    @Test
    public void textLinksOpenAndTheAvatarAsksForDetails() {
        add("content", "看看 https://example.com/a 吧", "isUrl", 1);
        RecyclerViewHolder row = bind(0);
        Spanned text = (Spanned) row.<TextView>getView(R.id.item_chat_text_left).getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals("https://example.com/a", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        click(row, R.id.item_chat_text_left);
        assertEquals("https://example.com/a", shadowOf(activity).getNextStartedActivity().getDataString());
        add("content", "www.example.com/b", "isUrl", 1);
        click(bind(1), R.id.item_chat_text_left);
        assertEquals("http://www.example.com/b", shadowOf(activity).getNextStartedActivity().getDataString());

        // A click on the avatar posts exactly one SeeDetailEvent.
        click(row, R.id.item_chat_text_avatar_left);
        assertEquals(1, support.events(SeeDetailEvent.class).size());
    }
}
