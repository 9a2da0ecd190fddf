/*
 * Receives the nearby Wi-Fi list requested by CameraChangeListener and gives it to the fragment to
 * redraw the markers. A null answer leaves the current markers in place.
 */
package kr.mirino.phoneusage.wifi.map;

import android.util.Log;

import java.util.ArrayList;

import kr.mirino.phoneusage.datastore.data.WifiLocationData;
import kr.mirino.phoneusage.datastore.request.BaseRequest;

class NearbyWifiCallback implements BaseRequest.HttpCallBack {
    final CameraChangeListener parent;

    NearbyWifiCallback(CameraChangeListener parent) {
        this.parent = parent;
    }

    @Override
    public void onParsiongData(Object object) {
        Log.d("LYK", "object : "+object);
        if (object != null) {
            parent.fragment.showWifiMarkers((ArrayList<WifiLocationData>) object);
        }
    }

    @Override
    public void onParsiongData(Object object1, Object object2) {

    }
}
