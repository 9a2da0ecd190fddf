/*
 * Runs the fragment's GPS check when the my-location button is tapped, then returns false so the
 * map still performs its default move to the user's location.
 */
package kr.mirino.phoneusage.wifi.map;

import android.util.Log;

import com.google.android.gms.maps.GoogleMap;

class MyLocationClickListener implements GoogleMap.OnMyLocationButtonClickListener {
    final WifiZoneFragment fragment;

    MyLocationClickListener(WifiZoneFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onMyLocationButtonClick() {
        Log.d("LYK", "MyLocationButtonClick");

        fragment.checkGpsEnabled();
        return false;
    }
}
