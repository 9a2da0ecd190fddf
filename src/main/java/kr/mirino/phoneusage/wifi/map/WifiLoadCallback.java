/*
 * Passes WifiLoader results to WifiMainFragment. A successful load switches the fragment to its
 * Wi-Fi-on UI and refreshes the list. A failed load posts WifiLoadFailRunnable on the UI thread,
 * and each non-null item list goes to updateWifiList.
 */
package kr.mirino.phoneusage.wifi.map;

import android.util.Log;

import java.util.List;

import kr.mirino.phoneusage.wifi.common.WifiLoader;
import kr.mirino.phoneusage.wifi.model.WifiItem;

class WifiLoadCallback implements WifiLoader.OnWifiLoadListener {
    final WifiMainFragment owner;

    WifiLoadCallback(WifiMainFragment owner) {
        this.owner = owner;
    }

    @Override
    public void loadWifi(boolean loadWifi) {
        Log.d("LYK", "load Wifi : " + loadWifi);

        if (loadWifi) {
            // These run on whatever thread calls back; only the failure path is moved to the UI
            // thread.
            owner.wifiOnUI();
            owner.refreshWifiList();
        } else {
            // Skipped once the fragment has no activity, since there is nothing to post to.
            if (owner.getActivity() != null) {
                owner.getActivity().runOnUiThread(new WifiLoadFailRunnable(this));
            }
        }
    }

    @Override
    public void reciveData(List<WifiItem> items) {
        if (items != null) {
            owner.updateWifiList(items);
        }
    }
}
