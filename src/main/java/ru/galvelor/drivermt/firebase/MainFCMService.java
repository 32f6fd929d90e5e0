/*
 * Receives Firebase Cloud Messaging pushes and hands each one, with the application context, to a
 * MessageTypeHandler that turns it into a typed message. A refreshed token is only flagged in
 * AppPreferences and is not stored here.
 */
package ru.galvelor.drivermt.firebase;

import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;

import com.google.firebase.messaging.FirebaseMessagingService;

import pushhandler.MessageHandler;

import ru.galvelor.drivermt.AppPreferences;
import ru.galvelor.drivermt.ApplicationMT;

public class MainFCMService extends FirebaseMessagingService {

    /**
     * ApplicationMT.getContext() is read when the service object is constructed, before onCreate
     * runs.
     */
    MessageHandler messageHandler = new MessageTypeHandler(ApplicationMT.getContext());

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.i("TAG", "onMessageReceived: " + remoteMessage);
        messageHandler.process(getApplicationContext(), remoteMessage);
    }

    @Override
    public void onNewToken(String token) {
        Log.i("TAG", "onNewToken: " + token);
        AppPreferences.getInstance(this).setFcmTokenRefreshed(true);
    }

}
