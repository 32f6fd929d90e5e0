// Stand-in for Firebase's FirebaseMessagingService: Google's push servers and project configuration
// can't be had here.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for Firebase's FirebaseMessagingService: the service push messages and new tokens are
 * handed to (Google's push servers and the project configuration cannot be had here, so nothing
 * arrives from the network).
 */
public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
