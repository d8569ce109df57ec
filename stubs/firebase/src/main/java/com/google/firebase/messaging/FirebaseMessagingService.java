/*
 * Stand-in for com.google.firebase.messaging.FirebaseMessagingService (Firebase Cloud Messaging,
 * not available here): a plain Android Service. There is no push host; whoever plays it (a test)
 * creates the service and calls onNewToken with a push token and onMessageReceived with a
 * RemoteMessage.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    /** A new push token for this device. */
    public void onNewToken(String token) {
    }

    /** A push message with its data map. */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
