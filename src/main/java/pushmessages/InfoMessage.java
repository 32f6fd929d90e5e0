/*
 * Posts a general notice under one fixed tag and id, so each new notice replaces the one still on
 * screen rather than stacking beside it.
 */
package pushmessages;

import com.google.firebase.messaging.RemoteMessage;

import pushhandler.Message;

/**
 * A plain notice for the driver.
 */
public class InfoMessage extends Message {

    public InfoMessage(RemoteMessage remoteMessage) {
        super(remoteMessage);
    }

    @Override
    protected String getTag() {
        return InfoMessage.class.getSimpleName();
    }

    @Override
    protected int getId() {
        return 111000;
    }
}
