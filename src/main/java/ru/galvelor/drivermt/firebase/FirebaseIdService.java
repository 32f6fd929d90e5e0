/*
 * Listens for Firebase instance ID token refreshes and records in app preferences that the token
 * changed.
 */
package ru.galvelor.drivermt.firebase;

import com.google.firebase.iid.FirebaseInstanceIdService;

import ru.galvelor.drivermt.AppPreferences;

public class FirebaseIdService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        // Only a flag is stored; the new token itself is not read here.
        AppPreferences.getInstance(getApplicationContext()).setFcmTokenRefreshed(true);
    }

}
