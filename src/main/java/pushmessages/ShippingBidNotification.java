package pushmessages;

import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;

import pushhandler.Message;
import ru.galvelor.drivermt.AppPreferences;

/**
 * A new shipping bid. The app then opens on the bids tab, and loading the bids cancels this
 * notification by its tag and id.
 */
public class ShippingBidNotification extends Message {

    public ShippingBidNotification(RemoteMessage remoteMessage) {
        super(remoteMessage);
    }

    @Override
    protected void onReceived(Context context) {
        AppPreferences.getInstance(context).setNeedToShowBids(true);
    }

    @Override
    protected String getTag() {
        return ShippingBidNotification.class.getSimpleName() + " " + bidId;
    }

    @Override
    protected int getId() {
        return 111001;
    }
}
