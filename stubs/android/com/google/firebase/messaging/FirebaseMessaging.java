// Stand-in for Firebase's FirebaseMessaging: Google's push servers and project configuration can't
// be had here.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

/**
 * Stand-in for Firebase's FirebaseMessaging: hands out a push token, here a random id made once per
 * process (Google's push servers and the project configuration cannot be had here).
 */
public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private final String token = UUID.randomUUID().toString().replace("-", "");

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /** An already completed task with the token; its listeners run on the main thread. */
    public Task<String> getToken() {
        return Tasks.forResult(token);
    }
}
