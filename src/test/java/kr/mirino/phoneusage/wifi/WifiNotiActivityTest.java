/*
 * Tests the list tab of WifiNotiActivity: rows built from WifiTestSupport.scanned() with their
 * lock labels, and taps that open WifiPasswordPopup in the state set by the backend's answer and
 * the sign-in pref. It also covers the view shown with Wi-Fi off, and sign-in buttons that start
 * DataStoreActivity.
 */
package kr.mirino.phoneusage.wifi;

import static kr.mirino.phoneusage.wifi.WifiTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import demo.galmoori.datausage.R;

import kr.mirino.phoneusage.PrefUtil;
import kr.mirino.phoneusage.datastore.DataStoreActivity;
import kr.mirino.phoneusage.popup.WifiPasswordPopup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class WifiNotiActivityTest {
    /**
     * ListView makes its child views only on layout, so the list is measured and laid out at
     * 480x800, tall enough for both rows, before getChildAt; the index is the visible position.
     */
    private static View row(ListView list, int i) {
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return list.getChildAt(i);
    }

    // the scanned networks are listed with their lock state; a tapped row asks the backend
    @Test
    public void listShowsScannedNetworksAndTappedRowOpensTheRightPopup() throws Exception {
        StandInServer.start();
        // Puts a password for CafeNet's BSSID on record with the backend before the list is built.
        share("CafeNet", "cafe1234", BSSID, 37.5, 127.0);
        scanned();
        WifiNotiActivity activity = Robolectric.buildActivity(WifiNotiActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.list_wifi);
        assertEquals(2, list.getCount());
        // Row order follows the scan results: CafeNet with a WPA2 capability gets 잠김 and FreeNet
        // with only [ESS] gets 개방.
        assertEquals("잠김", ((TextView) row(list, 0).findViewById(R.id.txt_wifi_lock)).getText().toString());
        assertEquals("개방", ((TextView) row(list, 1).findViewById(R.id.txt_wifi_lock)).getText().toString());

        // shared password on record: 110
        list.performItemClick(row(list, 0), 0, 0);
        // The popup opens only after the backend replies, so the test polls for it.
        waitFor(() -> popup() != null);
        assertEquals("CafeNet", ((TextView) popup().findViewById(R.id.txt_wifi_name)).getText().toString());
        assertEquals(View.VISIBLE, popup().findViewById(R.id.btn_ok).getVisibility());

        // none on record, signed out: 111, signed in: 108
        list.performItemClick(row(list, 1), 1, 1);
        waitFor(() -> popup().findViewById(R.id.btn_login) != null);
        // Storing a user id is the only change between the two taps, so the password field comes
        // from sign-in alone.
        PrefUtil.save(activity, "pref_str_user_id", "wifi1");
        list.performItemClick(row(list, 1), 1, 1);
        waitFor(() -> popup().findViewById(R.id.edit_password) != null);
        assertEquals("FreeNet", ((TextView) popup().findViewById(R.id.txt_wifi_connected_title)).getText().toString());
    }

    @Test
    public void wifiOffShowsTheOffText() {
        wifi().setWifiEnabled(false);
        WifiNotiActivity activity = Robolectric.buildActivity(WifiNotiActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txt_wifi_off).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.list_wifi).getVisibility());
    }

    // 111 and 123: sign in at the points store
    @Test
    public void signInPromptsOpenTheStore() {
        WifiNotiActivity activity = Robolectric.buildActivity(WifiNotiActivity.class).setup().get();
        for (int code : new int[] {111, 123}) {
            // Shown directly with the code, without a list tap or a backend call.
            new WifiPasswordPopup().showBottomPopup(activity, code, 0);
            popup().findViewById(R.id.btn_login).performClick();
            assertNull(popup());
            // getNextStartedActivity removes the intent it returns, so the second code sees only
            // its own start.
            assertEquals(DataStoreActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
