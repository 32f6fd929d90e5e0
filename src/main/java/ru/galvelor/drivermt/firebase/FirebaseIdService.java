package ru.galvelor.drivermt.firebase;

import com.google.firebase.iid.FirebaseInstanceIdService;

import ru.galvelor.drivermt.PushTokenManager;

public class FirebaseIdService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        // Only flags the token for update; nothing is sent from here.
        PushTokenManager.getInstance(getApplicationContext()).setUpdateRequired(true);
    }

}
