/*
 * Robolectric tests that drive the push service as the system would: they find it by its messaging
 * intent action, create it, then call its callbacks with hand-built messages. Results are read
 * back from the shadowed NotificationManager and from ShadowLog entries under TAG. The helpers are
 * static and package-visible so Start can reuse them.
 */
package com.google.common.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.messaging.Constants.MessageNotificationKeys;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FirebaseMessagingServiceListenerTest {

    /**
     * Log tag the service is expected to write under; the log assertions filter ShadowLog by it.
     */
    static final String TAG = "FirebaseMessagingServiceListener";

    /** Creates the service that the manifest registers for push messages, as Android would. */
    static FirebaseMessagingService startService() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // setPackage limits resolution to this app, so resolveService returns this app's own
        // listener and not another package's.
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName());
        ResolveInfo info = context.getPackageManager().resolveService(intent, 0);
        Class<? extends FirebaseMessagingService> type =
                Class.forName(info.serviceInfo.name).asSubclass(FirebaseMessagingService.class);
        // create() runs onCreate before any callback is delivered, matching the system's order.
        return Robolectric.buildService(type, intent).create().get();
    }

    /** A push with a notification part, in the extras that the push library delivers. */
    static RemoteMessage push(String title, String body) {
        Bundle extras = new Bundle();
        // Marks the extras as carrying a notification part; without it the message counts as
        // data-only, which the data-only test relies on.
        extras.putString(MessageNotificationKeys.ENABLE_NOTIFICATION, "1");
        extras.putString(MessageNotificationKeys.TITLE, title);
        extras.putString(MessageNotificationKeys.BODY, body);
        return new RemoteMessage(extras);
    }

    static NotificationManager manager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    static List<Notification> posted() {
        return shadowOf(manager()).getAllNotifications();
    }

    @Test
    public void pushWithNotificationIsPosted() throws Exception {
        startService().onMessageReceived(push("Sale", "Half price today"));

        List<Notification> notifications = posted();
        // Robolectric resets the manager between tests, so a count above one means the push was
        // posted more than once.
        assertEquals(1, notifications.size());
        Notification notification = notifications.get(0);
        assertEquals("Sale", notification.extras.getString(Notification.EXTRA_TITLE));
        // The text is read as a CharSequence and converted, since the builder may store it in a
        // non-String form.
        assertEquals("Half price today", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The channel the notification names must exist, which matters on O and later.
        assertNotNull(manager().getNotificationChannel(notification.getChannelId()));
    }

    @Test
    public void dataOnlyPushPostsNothingAndLogsError() throws Exception {
        // An empty bundle has no notification part, so getNotification() returns null for this
        // message.
        startService().onMessageReceived(new RemoteMessage(new Bundle()));

        assertTrue(posted().isEmpty());
        // Passes if any error entry under TAG has this exact message; other entries are ignored.
        assertTrue(ShadowLog.getLogsForTag(TAG).stream()
                .anyMatch(item -> item.type == Log.ERROR && item.msg.equals("onMessageReceived error")));
    }

    @Test
    public void newTokenIsLogged() throws Exception {
        // The expected debug line is the token after the marker ==token==, so abc123 gives
        // ==token==abc123.
        startService().onNewToken("abc123");

        assertTrue(ShadowLog.getLogsForTag(TAG).stream()
                .anyMatch(item -> item.type == Log.DEBUG && item.msg.equals("==token==abc123")));
    }
}
