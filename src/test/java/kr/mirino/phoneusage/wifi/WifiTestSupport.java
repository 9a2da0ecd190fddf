/*
 * Static helpers the Wi-Fi tests share. They set the shadowed WifiManager, LocationManager and
 * location settings, read the latest popup, and poll a condition while idling the main looper.
 * They also post a shared network to the backend. BSSID is the same value in the CafeNet scan
 * result, the joined connection and the tests' shares.
 */
package kr.mirino.phoneusage.wifi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.PopupWindow;

import com.telredex.app.pts.network.ServerList;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

/** The host's radios and the stand-in server, as a user's phone would have them. */
public final class WifiTestSupport {
    public static final String BSSID = "aa:bb:cc:00:00:01";

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Allows 10 seconds of wall-clock time; the condition is checked before each sleep, so one
        // already true returns at once without idling, and each pass idles the main looper so
        // callbacks posted from other threads can run.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The bottom popup shown, or null. */
    public static View popup() {
        PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Only the most recent popup is looked at, and a dismissed one reads as null, which tests
        // use to assert that it closed.
        return w != null && w.isShowing() ? w.getContentView() : null;
    }

    public static WifiManager wifi() {
        return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
    }

    /** Wi-Fi on with CafeNet (WPA2) and FreeNet (open) in range. */
    public static void scanned() {
        // Wi-Fi is switched on first; CafeNet's capability string carries WPA2-PSK and FreeNet's
        // only [ESS], which is what separates a locked network from an open one.
        wifi().setWifiEnabled(true);
        shadowOf(wifi()).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("CafeNet", BSSID, "[WPA2-PSK-CCMP][ESS]", -50, 2412),
                ShadowScanResult.newInstance("FreeNet", "aa:bb:cc:00:00:02", "[ESS]", -60, 2437)));
    }

    /** The phone has joined CafeNet. */
    public static void connected() throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("CafeNet");
        shadowOf(info).setBSSID(BSSID);
        shadowOf(info).setInetAddress(InetAddress.getByName("192.168.0.10"));
        // COMPLETED marks the association as finished, with CafeNet's SSID and the shared BSSID.
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(wifi()).setConnectionInfo(info);
    }

    /** Location on (gps and network) at lat/lon, or off. */
    public static void location(boolean on, double lat, double lon) {
        Context ctx = RuntimeEnvironment.getApplication();
        // Off leaves no provider allowed in settings; the last GPS fix is set in both cases, so
        // off is expressed by the settings alone.
        Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED, on ? "gps,network" : "");
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        shadowOf((LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
    }

    /** Another user shares a network with the backend. */
    public static void share(String ssid, String pwd, String bssid, double lat, double lon) {
        // Values are joined into the query as they are, without URL encoding, so callers pass
        // plain names and passwords; a reply of 1 after trimming is taken as success.
        assertEquals("1", ServerList.getServerPost("http://203.0.113.10:705/app_shop/applistener?req=req_share_wifi&longitude=" + lon
                + "&latitude=" + lat + "&device_id=wifi2&wifi_nm=" + ssid + "&wifi_pwd=" + pwd + "&wifi_bssid=" + bssid
                + "&public_state=ALL&kakao_cd=wifi2").trim());
    }
}
