/*
 * Declares how a message envelope is dispatched with a location request and an urgency flag, how a
 * dispatcher is set up from a context and transport config, and how it stops.
 */
package app.dispatch;

import android.content.Context;

import app.location.LocationRequest;
import app.message.MessageEnvelope;
import app.transport.TransportConfig;

public interface MessageDispatcher {
    void dispatch(MessageEnvelope message, LocationRequest location, boolean urgent);

    void initialize(Context context, TransportConfig config);

    void stop();
}
