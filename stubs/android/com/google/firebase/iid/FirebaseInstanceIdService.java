// Stand-in for Firebase's FirebaseInstanceIdService: Google's push servers and project
// configuration can't be had here.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for Firebase's FirebaseInstanceIdService: told when the push token changes, which never
 * happens here (Google's push servers and the project configuration cannot be had here).
 */
public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
