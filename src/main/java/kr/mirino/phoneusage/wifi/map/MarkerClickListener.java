/*
 * Handles taps on Wi-Fi markers by opening a bottom popup of type 113, given the marker title and
 * a two-element array of a status label and the marker's snippet.
 */
package kr.mirino.phoneusage.wifi.map;

import android.util.Log;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import kr.mirino.phoneusage.popup.WifiPasswordPopup;

class MarkerClickListener implements GoogleMap.OnMarkerClickListener {
    final WifiZoneFragment fragment;

    MarkerClickListener(WifiZoneFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Set first so the next camera change does not reload the markers (see
        // CameraChangeListener).
        fragment.markerTapped = true;

        String[] markerData = new String[2];
        WifiPasswordPopup passwordPopup = new WifiPasswordPopup();
        passwordPopup.setWifiConnectTitle(marker.getTitle());

        // The status is picked in order: a live connection to this SSID wins, then a snippet
        // containing the open-network word, else the needs-connecting label.
        if (fragment.isConnectedTo(marker.getTitle())) {
            markerData[1] = marker.getSnippet();
            markerData[0] = "연결됨";
        } else if (marker.getSnippet().contains("개방형")) {
            markerData[1] = marker.getSnippet();
            markerData[0] = "개방형";
        } else {
            markerData[1] = marker.getSnippet();
            markerData[0] = "연결해야함";
        }

        Log.d("LYK", "구글 맵 클릭 : "+markerData[0]+" ::: "+markerData[1]);
        passwordPopup.setWifiConnectPassword(markerData);
        passwordPopup.showBottomPopup(fragment.getActivity(), 113, 0);

        // Returning true consumes the tap, so the map's default marker handling does not run.
        return true;
    }
}
