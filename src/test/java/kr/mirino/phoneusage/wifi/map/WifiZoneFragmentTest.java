/*
 * Tests the map tab of WifiNotiActivity. openMap opens the tab and returns the GoogleMap from the
 * SupportMapFragment inside WifiZoneFragment. pin finds a marker view among the map view's
 * children by its content description, and icon reads which drawable resource that marker was made
 * from. Markers come from backend answers for the camera's area, so tests wait for them with
 * waitFor; tapping a pin shows WifiPasswordPopup and tapping the map closes it.
 */
package kr.mirino.phoneusage.wifi.map;

import static kr.mirino.phoneusage.wifi.WifiTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import demo.galmoori.datausage.R;

import java.util.ArrayList;

import kr.mirino.phoneusage.datastore.data.WifiLocationData;
import kr.mirino.phoneusage.datastore.request.BaseRequest;
import kr.mirino.phoneusage.wifi.WifiNotiActivity;
import kr.mirino.phoneusage.wifi.location.WifiLocationRequest;
import kr.mirino.phoneusage.wifi.model.WifiItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class WifiZoneFragmentTest {
    private WifiNotiActivity activity;

    @Before
    public void setUp() {
        StandInServer.start();
        scanned();
    }

    private GoogleMap openMap() {
        activity = Robolectric.buildActivity(WifiNotiActivity.class).setup().get();
        activity.findViewById(R.id.btn_tab_wifi_map).performClick();
        // Idling commits the fragment transaction started by the tab tap, so the fragment lookups
        // below find it.
        shadowOf(Looper.getMainLooper()).idle();
        return ((SupportMapFragment) zone().getChildFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    private WifiZoneFragment zone() {
        return (WifiZoneFragment) activity.getSupportFragmentManager().findFragmentById(R.id.wifi_fragment_container);
    }

    /** The pin that the map's view shows for a network, found by its description. */
    private View pin(String ssid) {
        ViewGroup map = (ViewGroup) zone().getChildFragmentManager().findFragmentById(R.id.map).getView();
        // Only direct children are searched; null means no marker with that name is shown.
        for (int i = 0; i < map.getChildCount(); i++) if (ssid.equals(map.getChildAt(i).getContentDescription())) return map.getChildAt(i);
        return null;
    }

    private static int icon(View pin) {
        return shadowOf(((ImageView) pin).getDrawable()).getCreatedFromResId();
    }

    // centred on the device, pins from the backend per camera position, pin tap -> 113, map tap closes it
    @Test
    public void mapShowsSharedNetworksAroundTheCameraAndPinOpensPopup() throws Exception {
        share("HarborNet", "harbor99", "aa:bb:cc:00:00:21", 35.1796, 129.0756);
        // The device sits about 0.0001 degrees from HarborNet, so the camera's first position
        // covers it.
        location(true, 35.1797, 129.0757);
        GoogleMap map = openMap();
        waitFor(() -> pin("HarborNet") != null);
        View pin = pin("HarborNet");
        // A network with a password gets the psk pin.
        assertEquals(R.drawable.wifi_map_pin_psk, icon(pin));

        pin.performClick();
        assertEquals("HarborNet", ((TextView) popup().findViewById(R.id.txt_wifi_name)).getText().toString());
        assertEquals("연결해야함", ((TextView) popup().findViewById(R.id.txt_wifi_message)).getText().toString());
        ((View) pin.getParent()).performClick();
        assertNull(popup());

        // panned far away
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(33.0, 126.0), 18));
        shadowOf(Looper.getMainLooper()).idle(); // skipped: it follows a tap
        // The second move has no tap before it, so it reloads around 33, 126, where HarborNet is
        // not, and its pin goes away.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(33.0, 126.0), 18));
        waitFor(() -> pin("HarborNet") == null);
    }

    // location off: 107 -> settings -> back sets the map up at the new location
    @Test
    public void locationOffAsksForSettingsAndSetsUpAgainOnReturn() throws Exception {
        share("LakeNet", "lake1234", "aa:bb:cc:00:00:36", 36.3501, 127.3801);
        location(false, 0, 0);
        openMap();
        // With location off, opening the map shows the dialog whose button starts the location
        // settings for a result.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_gps_setting).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());

        location(true, 36.35, 127.38);
        // Returning from settings with location now on near LakeNet sets the map up again, so
        // LakeNet's pin appears.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);
        waitFor(() -> pin("LakeNet") != null);
    }

    @Test
    public void openAndLockedPins() {
        openMap();
        ArrayList<WifiLocationData> list = new ArrayList<WifiLocationData>();
        // One entry without a password, named N, and one with locked99, named Nlocked99.
        for (String pwd : new String[] {"", "locked99"}) {
            WifiLocationData d = new WifiLocationData();
            d.setWifiName("N" + pwd);
            d.setWifiPassword(pwd);
            list.add(d);
        }
        // Markers are drawn straight from this list, with no backend call.
        zone().showWifiMarkers(list);
        assertEquals(R.drawable.wifi_map_pin_open, icon(pin("N")));
        assertEquals(R.drawable.wifi_map_pin_psk, icon(pin("Nlocked99")));
        pin("N").performClick();
        assertEquals("개방형", ((TextView) popup().findViewById(R.id.txt_wifi_message)).getText().toString());
        ((View) pin("N").getParent()).performClick(); // closed again
    }

    // a pin without a position fails the list like bad JSON; answers after leaving the screen show nothing
    @Test
    public void badOrLateAnswersDoNotCrash() {
        // Starts as a non-null marker so assertNull proves the callback ran and was handed null.
        Object[] got = {"unset"};
        WifiLocationRequest request = new WifiLocationRequest();
        // callback is set by reflection since the request is parsed here without being sent.
        ReflectionHelpers.setField(request, "callback", new BaseRequest.HttpCallBack() {
            public void onParsiongData(Object data) { got[0] = data; }
            public void onParsiongData(Object data, Object extra) { }
        });
        // The latitude holds no number, which is expected to fail the whole list the same way bad
        // JSON does.
        request.parsing("{\"data\":[{\"wifi_nm\":\"N\",\"idx\":1,\"latitude\":\"\",\"longitude\":\"127.0\",\"wifi_pwd\":\"\"}]}");
        assertNull(got[0]);

        // The fragment is never attached to an activity; error answers given to callbacks built on
        // it must return without throwing.
        WifiMainFragment left = new WifiMainFragment();
        WifiItem item = new WifiItem("CafeNet", BSSID, true);
        new ConnectResultCallback(new WifiListAdapter(left), item).onParsiongData(new String[] {"", "error"});
        new SharePermitCallback(new ShareButtonListener(left, item)).onParsiongData(new String[] {"", "error"});
    }
}
