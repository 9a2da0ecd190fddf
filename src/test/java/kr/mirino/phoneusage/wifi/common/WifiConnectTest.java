/*
 * Runs the join flows of WifiPasswordPopup on a WifiNotiActivity set up with the scan results,
 * location on and StandInServer started. show fills the popup with the SSID, the shared BSSID and
 * optional password info before showing it by code. The tests then press its buttons and check
 * WifiManager's configured networks, the loading dialog, toasts and the popup's message. For a
 * share they also check what the backend returns for the BSSID.
 */
package kr.mirino.phoneusage.wifi.common;

import static kr.mirino.phoneusage.wifi.WifiTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telredex.app.pts.network.ServerList;

import demo.galmoori.datausage.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import kr.mirino.phoneusage.PrefUtil;
import kr.mirino.phoneusage.popup.WifiPasswordPopup;
import kr.mirino.phoneusage.wifi.WifiNotiActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class WifiConnectTest {
    private WifiNotiActivity activity;

    @Before
    public void setUp() {
        StandInServer.start();
        scanned();
        location(true, 37.51, 127.01);
        activity = Robolectric.buildActivity(WifiNotiActivity.class).setup().get();
    }

    private View show(String ssid, int code, String[] info) {
        WifiPasswordPopup popup = new WifiPasswordPopup();
        popup.setWifiConnectTitle(ssid);
        popup.setWifiConnectBSSID(BSSID);
        // info is null for the share popup, [ssid, password] for code 110 and a label and text for
        // the open map popup.
        popup.setWifiConnectPassword(info);
        popup.showBottomPopup(activity, code, 0);
        return popup();
    }

    // share popup -> connect -> share with the backend -> thanks toast
    @Test
    public void sharePopupConnectsAndShares() throws Exception {
        PrefUtil.save(activity, "pref_str_user_id", "wifi1");
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The share reads the device id, which needs READ_PHONE_STATE granted first.
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("35001");
        View view = show("CafeNet", 108, null);

        view.findViewById(R.id.btn_all_open).performClick();
        // The all-open button saves pref_bool_wifi_see_state as true.
        assertTrue((Boolean) PrefUtil.load(activity, "pref_bool_wifi_see_state"));

        // under 8 characters is refused
        ((EditText) view.findViewById(R.id.edit_password)).setText("cafe12");
        // Six characters is below the eight-character minimum, so a toast is shown and no network
        // is configured.
        view.findViewById(R.id.btn_send).performClick();
        assertEquals("비밀번호 8자리 이상 입력해주세요.", ShadowToast.getTextOfLatestToast());
        assertTrue(wifi().getConfiguredNetworks().isEmpty());

        ((EditText) view.findViewById(R.id.edit_password)).setText("cafe5678");
        view.findViewById(R.id.btn_send).performClick();
        // WifiConfiguration takes an ASCII passphrase inside double quotes, so the stored key
        // includes them.
        assertEquals("\"cafe5678\"", wifi().getConfiguredNetworks().get(0).preSharedKey);
        shadowOf(Looper.getMainLooper()).idle();
        // The loading dialog stays up while the join is awaited.
        assertTrue(((LoadingPopup) ShadowDialog.getLatestDialog()).isShowing());

        connected();
        // Once the connection info shows CafeNet, one second of looper time is enough to close the
        // dialog and the popup.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(popup());
        waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("Wifi 공유 해주셔서 감사드리며"));
        // The backend now returns the new password for this BSSID.
        assertTrue(ServerList.getServerPost("http://203.0.113.10:705/app_shop/applistener?req=req_wifi_password&wifi_bssid=" + BSSID).contains("cafe5678"));
    }

    // shared password that no longer joins: after the wait, the wrong-password popup (109)
    @Test
    public void failedConnectShowsWrongPasswordPopup() throws Exception {
        show("CafeNet", 110, new String[] {"CafeNet", "oldpass99"}).findViewById(R.id.btn_ok).performClick();
        // connected() is never called here, so the join never completes and 16 seconds of looper
        // time lets the wait run out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        TextView message = popup().findViewById(R.id.txt_wifi_message);
        assertEquals(activity.getString(R.string.wifi_popup_wrong_password), message.getText().toString());
    }

    // an open network from the map joins with no key; the wait for another network ends in failure only
    @Test
    public void openNetworkJoinsWithoutKeyAndWaitChecksTheNetwork() throws Exception {
        show("FreeNet", 113, new String[] {"개방형", "개방형 Wi-Fi"}).findViewById(R.id.btn_wifi_map_connected).performClick();
        // An open network is configured with KeyMgmt.NONE rather than a key.
        assertTrue(wifi().getConfiguredNetworks().get(0).allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));

        connected();
        List<Boolean> results = new ArrayList<>();
        // connected() always reports CafeNet, so a monitor waiting for FreeNet reports false once,
        // after the looper time runs past its wait.
        new WifiConnectionMonitor(activity, "FreeNet", false, results::add).sendEmptyMessage(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals(List.of(false), results);
    }
}
