/*
 * Before its notification is posted, onReceived stores this message's bid id in the preferences.
 * The fixed tag and id mean a later result replaces an earlier one on screen.
 */
package pushmessages;

import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;

import pushhandler.Message;
import ru.galvelor.drivermt.AppPreferences;

/**
 * The outcome of the driver's registration bid; the bid's id is kept.
 */
public class RegistrationMessage extends Message {

    public RegistrationMessage(RemoteMessage remoteMessage) {
        super(remoteMessage);
    }

    @Override
    protected void onReceived(Context context) {
        // bidId is whatever the data's bid_id entry held, so a message without that entry passes
        // null here.
        AppPreferences.getInstance(context).setRegistrationBidId(bidId);
    }

    @Override
    protected String getTag() {
        return RegistrationMessage.class.getSimpleName();
    }

    @Override
    protected int getId() {
        return 111003;
    }
}
