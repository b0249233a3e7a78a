/*
 * Each getInstance call makes a fresh helper with its own Notification.Builder, so settings never
 * carry over between notifications. The setters write into the builder and return the helper for
 * chaining. notify then builds the notification and posts it under id, replacing any shown
 * notification with the same id. On Android O and later the constructor first creates the
 * high-importance channel the builder is tied to.
 */
package com.online.library.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Builds one notification in a chain of calls that ends with notify(id).
 */
public class NotificationHelper {
    /**
     * Every notification from this helper goes to this one channel.
     */
    private static final String CHANNEL_ID = "push";
    private final Context context;
    private final NotificationManager manager;
    private final Notification.Builder builder;

    private NotificationHelper(Context context) {
        this.context = context;
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android O a notification must name a channel, so the channel is created before the
        // builder that uses its id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "推送", NotificationManager.IMPORTANCE_HIGH));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        // Auto-cancel removes the notification once the user taps it.
        builder.setAutoCancel(true);
    }

    /** A helper for a new notification. */
    public static NotificationHelper getInstance(Context context) {
        // Not shared: each call gives a new builder, so one notification's settings cannot leak
        // into the next.
        return new NotificationHelper(context);
    }

    public NotificationHelper setTicker(CharSequence ticker) {
        builder.setTicker(ticker);
        return this;
    }

    public NotificationHelper setIcon(int icon) {
        builder.setSmallIcon(icon);
        return this;
    }

    public NotificationHelper setTitle(CharSequence title) {
        builder.setContentTitle(title);
        return this;
    }

    public NotificationHelper setMessage(CharSequence message) {
        builder.setContentText(message);
        return this;
    }

    public NotificationHelper setTime(long when) {
        builder.setWhen(when);
        return this;
    }

    /** The system's sound, vibration and light. */
    public NotificationHelper setDefaults() {
        builder.setDefaults(Notification.DEFAULT_ALL);
        return this;
    }

    /** A tap on the notification starts the activity of intent. */
    public NotificationHelper setPendingIntentActivity(int requestCode, Intent intent, int flags) {
        // requestCode and flags go straight to PendingIntent.getActivity, so they decide whether
        // an earlier pending intent for the same target is reused or updated.
        builder.setContentIntent(PendingIntent.getActivity(context, requestCode, intent, flags));
        return this;
    }

    /**
     * Builds from whatever the setters left in the builder; setIcon must have been called, because
     * Android rejects a notification with no small icon.
     */
    public void notify(int id) {
        manager.notify(id, builder.build());
    }
}
