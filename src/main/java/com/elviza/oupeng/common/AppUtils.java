package com.elviza.oupeng.common;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.service.notification.StatusBarNotification;

import com.elviza.oupeng.R;
import com.elviza.oupeng.base.BaseApplication;

import java.util.List;

public class AppUtils {
    /** The id of the notification that a wake-up (type 24) push posts. */
    public static final int WAKE_UP_NOTIFICATION_ID = 2;

    /**
     * True while the notification of a wake-up push is still showing, so unlocking the screen
     * should open the video call it announced.
     */
    public static boolean shouldOpenVideo() {
        NotificationManager manager = (NotificationManager) BaseApplication.getContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        for (StatusBarNotification notification : manager.getActiveNotifications()) {
            if (notification.getId() == WAKE_UP_NOTIFICATION_ID) {
                return true;
            }
        }
        return false;
    }

    public static int getAvatarPlaceholder() {
        return R.drawable.avatar_placeholder;
    }

    public static int getImagePlaceholder() {
        return R.drawable.image_placeholder;
    }

    /** The text that a chat row shows for a message's content. */
    public static CharSequence parseContent(String content) {
        return content == null ? "" : content;
    }

    /** Frames shown for duration ms each, over and over when repeat is true. */
    public static AnimationDrawable createAnimationDrawable(List<Drawable> frames, boolean repeat, int duration) {
        AnimationDrawable animation = new AnimationDrawable();
        for (Drawable frame : frames) {
            animation.addFrame(frame, duration);
        }
        animation.setOneShot(!repeat);
        return animation;
    }
}
