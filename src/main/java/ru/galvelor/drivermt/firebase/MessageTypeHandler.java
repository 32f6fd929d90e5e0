/*
 * Supplies the factory step of MessageHandler by choosing a message class from the type string of
 * a push and wrapping the raw RemoteMessage in it.
 */
package ru.galvelor.drivermt.firebase;

import android.content.Context;
import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;

import pushhandler.Message;
import pushhandler.MessageHandler;

import pushmessages.BidMessage;
import pushmessages.InfoMessage;
import pushmessages.RegistrationMessage;
import pushmessages.ShippingBidNotification;

class MessageTypeHandler extends MessageHandler {

    MessageTypeHandler(Context context) {
        super(context);
    }

    @Override
    protected Message createMessage(String messageType, RemoteMessage remoteMessage) {
        // Matching is exact and case sensitive, and the keys mix styles: "shippingBid" is camel
        // case while the rest use underscores. A null messageType makes the switch throw
        // NullPointerException.
        switch (messageType) {
            case "info_message":
                return new InfoMessage(remoteMessage);
            case "registration":
                return new RegistrationMessage(remoteMessage);
            case "bid_message":
                return new BidMessage(remoteMessage);
            case "shippingBid":
                return new ShippingBidNotification(remoteMessage);
        }
        Log.i("TAG", "factoryMethod: unknown message type");
        // Unknown types give null, so whoever calls createMessage must handle a missing message.
        return null;
    }

}
