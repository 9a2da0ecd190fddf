/*
 * Started from the fragment, not its activity, so the result returns to
 * WifiZoneFragment.onActivityResult with request code 1004.
 */
package kr.mirino.phoneusage.wifi.map;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

/** Popup 107's button: the location settings, whose return (1004) sets the map up again. */
class GpsSettingPopupListener implements View.OnClickListener {
    final WifiZoneFragment fragment;

    GpsSettingPopupListener(WifiZoneFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 1004);
    }
}
