package pushhandler;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;

/**
 * Turns each push message into the Message of its type and shows it as a notification. A message
 * of an unknown type is dropped.
 */
public abstract class MessageHandler {

    /**
     * Registers the notification channel that every message is posted to.
     */
    public MessageHandler(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26 && manager.getNotificationChannel(Message.CHANNEL_ID) == null) {
            manager.createNotificationChannel(new NotificationChannel(
                    Message.CHANNEL_ID, "Сообщения", NotificationManager.IMPORTANCE_HIGH));
        }
    }

    public void process(Context context, RemoteMessage remoteMessage) {
        Message message = createMessage(remoteMessage.getData().get(Message.KEY_TYPE), remoteMessage);
        if (message == null) {
            Log.i("TAG", "process: message dropped");
            return;
        }
        message.show(context);
    }

    protected abstract Message createMessage(String messageType, RemoteMessage remoteMessage);
}
