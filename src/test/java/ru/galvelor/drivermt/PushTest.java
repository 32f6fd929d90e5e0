/*
 * Robolectric tests of push handling. Messages are passed straight into
 * MainFCMService.onMessageReceived as data maps, and the posted notifications are read through the
 * shadow NotificationManager. The tests cover tapping a shipping bid notification with no session,
 * an info message next to one of unknown type, and a refreshed messaging token reaching the server
 * after the next login.
 */
package ru.galvelor.drivermt;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;

import host.Device;
import ru.galvelor.drivermt.firebase.FirebaseIdService;
import ru.galvelor.drivermt.firebase.MainFCMService;

public class PushTest extends AppTest {

    /**
     * JUnit creates a new test instance for each test method, so every test gets a newly created
     * service.
     */
    private final MainFCMService service = Robolectric.buildService(MainFCMService.class).create().get();

    private ShadowNotificationManager notifications() {
        return shadowOf(Device.app().getSystemService(NotificationManager.class));
    }

    @Test
    public void shippingBidNotificationTappedWithNoSessionOpensTheLoginAndIsCancelledWhenTheBidsLoad() throws Exception {
        service.onMessageReceived(new RemoteMessage(Map.of("type", "shippingBid", "bid_id", "301",
                "title", "Новая заявка", "message", "Заявка 301")));
        // The notification is found by the tag "ShippingBidNotification " plus the bid id, with id
        // 111001. Sending its content intent with no session open leads to the login screen.
        notifications().getNotification("ShippingBidNotification 301", 111001).contentIntent.send();
        Device.nextActivity(LoginActivity.class);

        MainActivity main = logIn();
        // After login the bids load and the notification is removed. await is used because this
        // happens only after the bids load.
        Device.await(() -> notifications().getNotification("ShippingBidNotification 301", 111001) == null);
        // The main screen opens on the bids, shown once
        assertEquals(1, main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof ShippingBidsFragment).count());
    }

    @Test
    public void infoMessageIsShownAndAnUnknownTypeDropped() {
        service.onMessageReceived(new RemoteMessage(Map.of("type", "info_message", "title", "Склад", "message", "Склад закрыт")));
        // The unknown type posts nothing, so only the info message's notification remains.
        service.onMessageReceived(new RemoteMessage(Map.of("type", "unknown", "title", "?", "message", "?")));
        assertEquals(1, notifications().size());
        assertEquals("Склад закрыт", shadowOf(notifications().getAllNotifications().get(0)).getContentText());
    }

    @Test
    public void aNewTokenIsSentWithTheNextLogin() {
        // The token is refreshed before any session. The server receives it only with the next
        // login, stored under driver id 1001.
        Robolectric.buildService(FirebaseIdService.class).create().get().onTokenRefresh();
        logIn();
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        Device.await(() -> server.store().getAsJsonObject("fcmTokens").has("1001"));
        assertEquals(token, server.store().getAsJsonObject("fcmTokens").get("1001").getAsString());
    }
}
