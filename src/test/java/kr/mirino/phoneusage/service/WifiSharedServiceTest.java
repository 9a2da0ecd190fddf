/*
 * Checks WifiSharedService's daily notice. connect creates the service, and reconnect makes the
 * phone join CafeNet and sends a CONNECTED Wi-Fi network-state broadcast; the test then counts
 * notifications. The notice opens WifiNotiActivity and is expected only when pref_str_connected
 * does not begin with today's yyyy-MM-dd, after which the pref is rewritten to begin with it.
 */
package kr.mirino.phoneusage.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import kr.mirino.phoneusage.PrefUtil;
import kr.mirino.phoneusage.wifi.WifiNotiActivity;
import kr.mirino.phoneusage.wifi.WifiTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class WifiSharedServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same pattern the stored pref value is compared against by prefix.
     */
    private final String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

    private NotificationManager connect() throws Exception {
        Robolectric.buildService(WifiSharedService.class).create();
        return reconnect();
    }

    private NotificationManager reconnect() throws Exception {
        WifiTestSupport.connected();
        // The connection info is set before the broadcast so its handling sees CafeNet; idleFor
        // then runs main-looper tasks due within 5 seconds of looper time.
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    // each day's first connection posts the notification that opens the Wi-Fi screen
    @Test
    public void firstConnectionOfTheDayPostsTheNotification() throws Exception {
        // A date from an earlier day, so this connection is the day's first.
        PrefUtil.save(app, "pref_str_connected", "2000-01-01-x");
        NotificationManager nm = connect();
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(WifiNotiActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        assertTrue(((String) PrefUtil.load(app, "pref_str_connected")).startsWith(today));

        // the next day, the same service: Wi-Fi off and on again
        nm.cancelAll();
        PrefUtil.save(app, "pref_str_connected", "2000-01-02-x");
        // Wi-Fi goes off on the same service instance before it reconnects.
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
        assertEquals(1, shadowOf(reconnect()).getAllNotifications().size());
    }

    @Test
    public void laterConnectionTheSameDayPostsNothing() throws Exception {
        // Already marked for today, so no notice is expected.
        PrefUtil.save(app, "pref_str_connected", today + "-x");
        assertEquals(0, shadowOf(connect()).getAllNotifications().size());
    }
}
