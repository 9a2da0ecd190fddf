/*
 * Reacts to map camera moves: unless a marker tap came just before, it asks the server for Wi-Fi
 * networks around the new camera centre, and NearbyWifiCallback hands the answer to the fragment
 * to draw.
 */
package kr.mirino.phoneusage.wifi.map;

import android.util.Log;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;

import kr.mirino.phoneusage.wifi.location.WifiLocationRequest;

class CameraChangeListener implements GoogleMap.OnCameraChangeListener {
    final WifiZoneFragment fragment;

    CameraChangeListener(WifiZoneFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        Log.d("LYK", "CameraChangeListener : "+cameraPosition.target);

        // MarkerClickListener sets this flag and it is cleared here, so only the first camera
        // change after a tap skips the request.
        if (fragment.markerTapped) {
            fragment.markerTapped = false;
        } else {
            WifiLocationRequest locationRequest = new WifiLocationRequest();
            locationRequest.setParam("req=req_wifi_list&lon=" + cameraPosition.target.longitude + "&lat=" + cameraPosition.target.latitude);
            locationRequest.execute(new NearbyWifiCallback(this));
        }
    }
}
