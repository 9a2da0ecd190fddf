/*
 * The tapped coordinates are not used; every tap on open map ground makes the same static
 * hidePopup call.
 */
package kr.mirino.phoneusage.wifi.map;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import kr.mirino.phoneusage.popup.PopupManager;

/** A tap on the map away from the pins closes the pin's popup. */
class MapClickListener implements GoogleMap.OnMapClickListener {
    final WifiZoneFragment fragment;

    MapClickListener(WifiZoneFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onMapClick(LatLng latLng) {
        PopupManager.hidePopup();
    }
}
