/*
 * Runs all three callbacks on one service instance and prints what came out instead of asserting,
 * so the results can be read on the console. It depends on the static helpers in
 * FirebaseMessagingServiceListenerTest staying package-visible.
 */
package com.google.common.firebase;

import android.app.Notification;
import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app under Robolectric and plays the push library's part:
 * one push with a notification, one data-only push and one new token.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() throws Exception {
        FirebaseMessagingService service = FirebaseMessagingServiceListenerTest.startService();
        service.onMessageReceived(FirebaseMessagingServiceListenerTest.push("Welcome", "Your first push message"));
        // By the tests' expectations this posts nothing, so the loop below should print only the
        // Welcome notification.
        service.onMessageReceived(new RemoteMessage(new Bundle()));
        service.onNewToken("token-1");

        for (Notification notification : FirebaseMessagingServiceListenerTest.posted()) {
            System.out.println("Posted notification: " + notification.extras.getString(Notification.EXTRA_TITLE)
                    + " - " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(FirebaseMessagingServiceListenerTest.TAG)) {
            // Only the error level is told apart; every other level is printed as D.
            System.out.println("Log " + (item.type == android.util.Log.ERROR ? "E" : "D") + "/" + item.tag + ": " + item.msg);
        }
    }
}
