/*
 * Turns the notification part of a push message into a system notification, using the application
 * context that App stores when the app starts. On Android O and later it registers the channel
 * first, because builders there need a channel id. Older versions use the builder that takes no
 * channel.
 */
package com.common.common.statistic;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.common.common.App;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Shows a push message to the user as a notification.
 */
public class PushMessageHandler {

    private static final String CHANNEL_ID = "push";
    /**
     * Shared by every call: ids start at 0 and go up by one for each posted message, so a new push
     * does not replace an earlier one.
     */
    private static int nextId;

    public static void handleMessage(RemoteMessage data) {
        RemoteMessage.Notification message = data.getNotification();
        Context context = App.getContext();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Push", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(message.getTitle())
                .setContentText(message.getBody())
                .setAutoCancel(true);
        manager.notify(nextId++, builder.build());
    }
}
