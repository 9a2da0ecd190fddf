/*
 * Builds a Google Maps marker from a point and a network. TextUtils.isEmpty treats null like "",
 * so the snippet is never blank.
 */
package kr.mirino.phoneusage.wifi.common;

import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class MarkerOptionFactory {

    /** Title is the SSID; the snippet is the password, or "개방형" text for an open network. */
    public MarkerOptions getOptionMarker(double lat, double lon, String ssid, String password) {
        return new MarkerOptions()
                .position(new LatLng(lat, lon))
                .title(ssid)
                .snippet(TextUtils.isEmpty(password) ? "개방형 Wi-Fi" : password);
    }
}
