/*
 * Tests two helpers used by the lock. LocationHelper builds its answers from the network
 * provider's last known fix and a geocoder address. FixedGeocoder replaces Geocoder so it always
 * returns one address that the test edits. sendRequest, on the lock view, posts a Request to the
 * server and delivers the reply map to a handler on the main looper.
 */
package kr.mirino.phoneusage.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;


import com.telredex.app.pts.network.ServerList;
import com.telredex.packet.pts.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LockHelpersTest.FixedGeocoder.class)
public class LockHelpersTest {

    /** A geocoder that answers with one fixed address. */
    @Implements(Geocoder.class)
    public static class FixedGeocoder {
        /**
         * Static, so the test can change the address between calls. It must be set before any
         * LocationHelper call, because every lookup returns a list holding this one address.
         */
        static Address address;

        @Implementation
        protected List<Address> getFromLocation(double lat, double lon, int max) {
            return Collections.singletonList(address);
        }
    }

    @Test
    public void locationHelperGivesTheNetworkFixAndItsAddress() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With the network provider disabled and no fix, getLocation returns null.
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        assertNull(LocationHelper.getLocation(null, app));

        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(37.56);
        fix.setLongitude(126.98);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        // The fix and the address are set before the lookups below, and the helper reads them on
        // every call.
        FixedGeocoder.address = new Address(Locale.KOREA);
        FixedGeocoder.address.setAdminArea("서울특별시");
        FixedGeocoder.address.setLocality("중구");
        FixedGeocoder.address.setSubLocality("명동");

        assertEquals(37.56, LocationHelper.getLocation(null, app).getLatitude(), 1e-9);
        assertEquals("중구", LocationHelper.getLocality(null, app));
        // The full address joins the admin area, the locality and the sub-locality with spaces.
        // getLocality returns the locality alone.
        assertEquals("서울특별시 중구 명동", LocationHelper.getAddress(null, app));
        // With locality null, getLocality falls back to the admin area. getAddress leaves out both
        // the missing locality and the sub-locality, so only the admin area remains.
        FixedGeocoder.address.setLocality(null);
        assertEquals("서울특별시", LocationHelper.getLocality(null, app));
        assertEquals("서울특별시", LocationHelper.getAddress(null, app));
        // five calls, one update request
        assertEquals(1, shadowOf(lm).getLocationRequests(LocationManager.NETWORK_PROVIDER).size());
    }

    @Test
    public void sendRequestHandsTheServersReplyToTheHandler() throws Exception {
        ShadowChoreographer.setPaused(true); // see ChargeLockServiceTest
        StandInServer.start();
        ChargeScreenLockView lock = new ChargeScreenLockView(RuntimeEnvironment.getApplication());
        Object[] reply = new Object[1];
        // The callback stores msg.obj and returns true to mark the message as handled. reply is a
        // one-element array so the lambda can write to it.
        Handler handler = new Handler(Looper.getMainLooper(), msg -> {
            reply[0] = msg.obj;
            return true;
        });
        Request request = new Request("main");
        request.params.put("req", "weather_info");
        // The URL is looked up by the "main" server type, the same type the Request was built
        // with. The wait reuses ThemeStoreTest's helper, which moves the looper clock.
        lock.sendRequest(ServerList.getUrlByServerType("main"), request, handler);
        ThemeStoreTest.waitFor(() -> reply[0] != null);
        // The reply arrives as a Map whose "req" entry matches the request parameter that was
        // sent.
        assertEquals("weather_info", ((Map<?, ?>) reply[0]).get("req"));
    }
}
