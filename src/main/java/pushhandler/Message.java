package pushhandler;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.RemoteMessage;

import ru.galvelor.drivermt.AppPreferences;
import ru.galvelor.drivermt.LoginActivity;
import ru.galvelor.drivermt.MainActivity;
import ru.galvelor.drivermt.R;

/**
 * One push message: its title and text from the message data, shown as a notification that opens
 * the app. Each kind posts under its own tag and id, so a newer message of the same kind and tag
 * replaces the older one.
 */
public abstract class Message {

    public static final String CHANNEL_ID = "ru.galvelor.drivermt.push";
    public static final String KEY_TYPE = "type";

    protected final String title;
    protected final String text;
    /** The bid the message is about, for the kinds that have one. */
    protected final String bidId;

    protected Message(RemoteMessage remoteMessage) {
        title = remoteMessage.getData().get("title");
        text = remoteMessage.getData().get("message");
        bidId = remoteMessage.getData().get("bid_id");
    }

    protected abstract String getTag();

    protected abstract int getId();

    /**
     * Called before the notification is posted; a kind that stores something does it here.
     */
    protected void onReceived(Context context) {
    }

    public void show(Context context) {
        onReceived(context);
        // With no session the main screen has no driver to load for, so the login opens instead.
        Intent open = AppPreferences.getInstance(context).getToken().isEmpty()
                ? LoginActivity.createIntent(context) : MainActivity.createIntent(context);
        PendingIntent intent = PendingIntent.getActivity(context, 0, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_perm_phone_msg_white_24dp)
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setContentIntent(intent)
                .setAutoCancel(true);
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .notify(getTag(), getId(), builder.build());
    }
}
