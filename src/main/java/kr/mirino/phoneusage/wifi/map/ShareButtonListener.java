/*
 * Each tap sends a fresh WifiPasswordRequest for the row's BSSID. The listener itself goes to
 * SharePermitCallback, which reaches the fragment and the item through its fields.
 */
package kr.mirino.phoneusage.wifi.map;

import android.view.View;

import kr.mirino.phoneusage.wifi.location.WifiPasswordRequest;
import kr.mirino.phoneusage.wifi.model.WifiItem;

/** A row's share button: asks whether the network is shared already, then SharePermitCallback decides. */
class ShareButtonListener implements View.OnClickListener {
    final WifiMainFragment fragment;
    final WifiItem wifiItem;

    ShareButtonListener(WifiMainFragment fragment, WifiItem wifiItem) {
        this.fragment = fragment;
        this.wifiItem = wifiItem;
    }

    @Override
    public void onClick(View v) {
        WifiPasswordRequest request = new WifiPasswordRequest();
        // The BSSID is appended as is, e.g. wifi_bssid=02:00:1a:2b:00:01.
        request.setParam("req=req_wifi_password&wifi_bssid=" + wifiItem.getWifiBSSID());
        request.execute(new SharePermitCallback(this));
    }
}
