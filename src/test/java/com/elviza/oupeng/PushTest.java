/*
 * Robolectric tests that call GeTuiIntentService's callbacks directly with message objects and
 * check the side effects: the posted notification, wake lock, vibration and keyguard for a wake-up
 * push, the observers of BaseApplication.pushNotifier, the client id upload to the backend,
 * command result logs and the activity started by a notification click. They also check that the
 * app starts GeTuiPushService and that screen broadcasts update the "lockScreen" preference. setUp
 * registers the notification sound with the MediaPlayer shadow and adds an observer before the
 * service is created; tearDown removes the observer again, since pushNotifier is static.
 */
package com.elviza.oupeng;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;

import com.elviza.oupeng.base.BaseApplication;
import com.elviza.oupeng.event.OpenVideoEvent;
import com.elviza.oupeng.receiver.GeTuiIntentService;
import com.elviza.oupeng.receiver.GeTuiPushService;
import com.elviza.oupeng.ui.main.MainNewActivity;
import com.igexin.sdk.message.BindAliasCmdMessage;
import com.igexin.sdk.message.FeedbackCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.igexin.sdk.message.SetTagCmdMessage;
import com.igexin.sdk.message.UnBindAliasCmdMessage;

import backend.BackendServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private Support support;
    private Application app;
    private GeTuiIntentService service;
    /**
     * Each value an observer of pushNotifier receives is recorded here, in order.
     */
    private final List<Object> pushes = new ArrayList<>();
    private final Observer observer = (notifier, count) -> pushes.add(count);

    @Before
    public void setUp() throws Exception {
        support = new Support();
        app = RuntimeEnvironment.getApplication();
        // The device's notification sound, which the wake-up alert rings.
        Uri sound = Uri.parse("content://media/internal/audio/media/1");
        Settings.System.putString(app.getContentResolver(), Settings.System.NOTIFICATION_SOUND, sound.toString());
        for (Uri uri : new Uri[] {sound, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, uri), new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        // pushNotifier is static and outlives the test, which is why tearDown deletes this
        // observer.
        BaseApplication.pushNotifier.addObserver(observer);
        // setupService runs the service's onCreate before the tests call its callbacks.
        service = Robolectric.setupService(GeTuiIntentService.class);
    }

    @After
    public void tearDown() {
        BaseApplication.pushNotifier.deleteObserver(observer);
        support.close();
    }

    private void push(int type) {
        // The type field picks the handling: the tests expect type 24 to post a notification and
        // wake the device, and type 1 only to tell the observers.
        String payload = "{\"type\":" + type + ",\"sendUserId\":1002,\"title\":\"来电\",\"text\":\"邀请你视频\"}";
        service.onReceiveMessageData(service, new GTTransmitMessage(payload.getBytes(UTF_8)));
    }

    private Notification notification() {
        // The tests expect the push notification under id 2; null means none was posted.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2);
    }

    private static boolean logged(String tag, String text) {
        // Matches any message logged under the tag that contains the text, not only the latest
        // one.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.contains(text));
    }

    @Test
    public void wakeUpPushNotifiesAndWakesTheDevice() {
        // After a type 24 push, the test expects the payload's title and text on the notification,
        // a tap that opens MainNewActivity, one wake lock hold, a 1000 ms vibration and an
        // observer count of 1.
        push(24);

        Notification notification = notification();
        assertEquals("来电", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("邀请你视频", notification.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainNewActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(1, shadowOf(ShadowPowerManager.getLatestWakeLock()).getTimesHeld());
        assertEquals(1000, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertEquals(1, pushes.get(0));

        // The lock screen that the push lifted comes back when the screen goes off.
        KeyguardManager.KeyguardLock probe = ((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).newKeyguardLock("probe");
        // The push disables the keyguard; a screen-off broadcast, handled once the main looper
        // idles, enables it again.
        assertFalse(shadowOf(probe).isEnabled());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(probe).isEnabled());
    }

    @Test
    public void otherPushesPostNothingAndReceptionOffTellsNoOne() {
        push(1);
        // A type 1 push posts no notification but still tells the observers once.
        assertNull(notification());
        assertEquals(1, pushes.size());

        // With "reception" false, a second push reaches no observer, so the count stays at 1.
        Support.prefs("user").edit().putBoolean("reception", false).commit();
        push(1);
        assertEquals(1, pushes.size());
    }

    @Test
    public void clientIdGoesToTheBackend() throws Exception {
        // The client id is sent to push/uploadToken as pushToken with platform "6", and success is
        // logged under the tag "AAAAA".
        service.onReceiveClientId(service, "cid-1");
        Support.waitFor(() -> logged("AAAAA", "个推上传成功"));
        Map<String, String> request = BackendServer.received("push/uploadToken").get(0);
        assertEquals("cid-1", request.get("pushToken"));
        assertEquals("6", request.get("platform"));

        // With the server down the upload fails and a failure line is logged; finally restarts the
        // server.
        BackendServer.stop();
        try {
            service.onReceiveClientId(service, "cid-2");
            Support.waitFor(() -> logged("AAAAA", "个推上传失败"));
        } finally {
            BackendServer.start();
        }
    }

    @Test
    public void commandResultsLogTheTextOfTheirCode() {
        service.onReceiveCommandResult(service, new SetTagCmdMessage("s1", "20001"));
        service.onReceiveCommandResult(service, new BindAliasCmdMessage("s2", "12345"));
        service.onReceiveCommandResult(service, new UnBindAliasCmdMessage("s3", "0"));
        service.onReceiveCommandResult(service, new FeedbackCmdMessage("app", "task", "act", "ok", 42L, "cid"));

        // Each log line names the command, its sn and code, and a text chosen from the code: 20001
        // gives the too-many-tags text, an unknown code such as 12345 the unknown-error text, and
        // 0 success; feedback results log their action id, result, cid and timestamp on separate
        // lines.
        assertTrue(logged("AAAAA", "settag result sn = s1, code = 20001, text = 设置标签失败，标签数量过多"));
        assertTrue(logged("AAAAA", "bindAlias result sn = s2, code = 12345, text = 绑定别名失败，未知异常"));
        assertTrue(logged("AAAAA", "unbindAlias result sn = s3, code = 0, text = 解绑别名成功"));
        assertTrue(logged("AAAAA", "actionid = act\nresult = ok\ncid = cid\ntimestamp = 42"));
    }

    @Test
    public void clickedNotificationOpensTheMessages() {
        // A clicked notification opens MainNewActivity with "intoMessage" true.
        service.onNotificationMessageClicked(service, new GTNotificationMessage("app", "task", "msg", "pkg", "cid",
                "title", "content"));

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainNewActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("intoMessage", false));
    }

    @Test
    public void theAppStartsItsPushService() {
        // Relies on the start made while the application was created for this test, so nothing is
        // started in the test itself.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GeTuiPushService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void screenBroadcastsReachTheWatcher() {
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        // Reading with default false means true can only come from the screen-off handler writing
        // it; below, default true works the same way for false.
        assertTrue(Support.prefs("user").getBoolean("lockScreen", false));

        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(Support.prefs("user").getBoolean("lockScreen", true));
        // Unlocking without a pending wake-up push posts no OpenVideoEvent; after a type 24 push
        // the next unlock posts exactly one.
        assertTrue(support.events(OpenVideoEvent.class).isEmpty());

        push(24);
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, support.events(OpenVideoEvent.class).size());

        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        shadowOf(Looper.getMainLooper()).idle();
        // A close-system-dialogs broadcast with reason "homekey" is logged under the tag "main==".
        assertTrue(logged("main==", "reason: homekey"));
    }
}
