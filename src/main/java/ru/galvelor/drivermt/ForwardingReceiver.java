/*
 * Broadcast receiver that passes every intent it gets to the IntentHandler given to its
 * constructor.
 */
package ru.galvelor.drivermt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ForwardingReceiver extends BroadcastReceiver {

    IntentHandler handler;

    ForwardingReceiver(IntentHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        handler.handleIntent(intent);
    }
}
