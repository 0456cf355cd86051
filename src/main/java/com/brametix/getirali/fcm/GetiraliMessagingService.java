package com.brametix.getirali.fcm;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Receives push messages and hands their data to HandleMessage.
 */
public class GetiraliMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        new HandleMessage(this).SetMessage(remoteMessage.getData());
    }
}
