/*
 * Receives push events from Firebase Cloud Messaging: each incoming message is passed to
 * PushMessageHandler, and each new registration token is only written to the log.
 */
package com.google.common.firebase;

import androidx.annotation.NonNull;

import com.common.common.statistic.PushMessageHandler;
import com.common.common.utils.AppLogger;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class FirebaseMessagingServiceListener extends FirebaseMessagingService {

    private static final String TAG = "FirebaseMessagingServiceListener";
    @Override
    public void onMessageReceived(@NonNull RemoteMessage data) {
        super.onMessageReceived(data);
        // Any exception from the handler is caught and logged so a bad message does not propagate
        // out of the service callback.
        try {
            PushMessageHandler.handleMessage(data);
        }catch (Exception e){
            AppLogger.logError(TAG,"onMessageReceived error");
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        AppLogger.log(TAG, "==token==" + token);
    }
}
