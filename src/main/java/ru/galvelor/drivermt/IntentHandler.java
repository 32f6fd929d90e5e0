/*
 * Declares one callback for implementers that receive an incoming Intent.
 */
package ru.galvelor.drivermt;

import android.content.Intent;

public interface IntentHandler {
    void handleIntent(Intent intent);
}
