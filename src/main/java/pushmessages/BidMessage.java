package pushmessages;

import com.google.firebase.messaging.RemoteMessage;

import pushhandler.Message;

/**
 * A message about a bid, one notification per bid.
 */
public class BidMessage extends Message {

    public BidMessage(RemoteMessage remoteMessage) {
        super(remoteMessage);
    }

    @Override
    protected String getTag() {
        return BidMessage.class.getSimpleName() + " " + bidId;
    }

    @Override
    protected int getId() {
        return 111002;
    }
}
