// Stand-in for the Firebase Cloud Messaging API: FirebaseMessagingService, the service a push
// message is handed to. Here the host (or a test) delivers a message by calling
// onMessageReceived with a RemoteMessage it made.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
