/*
 * Both tab buttons share one click handler, and every switch goes through showTab, which shuts
 * down an outgoing map before replacing the fragment in wifi_fragment_container. The container's
 * current fragment is the only tab state kept; onClick and fragmentRefresh read it back by type.
 */
package kr.mirino.phoneusage.wifi;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import demo.galmoori.datausage.R;

import kr.mirino.phoneusage.wifi.map.WifiMainFragment;
import kr.mirino.phoneusage.wifi.map.WifiZoneFragment;

/** The Wi-Fi screen: the scanned list (WifiMainFragment) and the map (WifiZoneFragment) as two tabs. */
public class WifiNotiActivity extends FragmentActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_noti);

        findViewById(R.id.btn_tab_wifi_list).setOnClickListener(this);
        findViewById(R.id.btn_tab_wifi_map).setOnClickListener(this);

        // After a recreation the FragmentManager restores the previous tab itself, so adding one
        // here as well would stack a second fragment.
        if (savedInstanceState == null)
            showTab(new WifiMainFragment());
    }

    @Override
    public void onClick(View v) {
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.wifi_fragment_container);
        // Tapping the tab already shown does nothing, so its fragment is not rebuilt.
        if (v.getId() == R.id.btn_tab_wifi_map && !(current instanceof WifiZoneFragment))
            showTab(new WifiZoneFragment());
        else if (v.getId() == R.id.btn_tab_wifi_list && !(current instanceof WifiMainFragment))
            showTab(new WifiMainFragment());
    }

    private void showTab(Fragment next) {
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.wifi_fragment_container);
        // The map fragment tears down its map before the replace is committed.
        if (current instanceof WifiZoneFragment)
            ((WifiZoneFragment) current).onRemoveGoogleMap();

        getSupportFragmentManager().beginTransaction().replace(R.id.wifi_fragment_container, next).commit();
    }

    /** Reloads the list after a connection. */
    public void fragmentRefresh() {
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.wifi_fragment_container);
        // When the map tab is showing, the refresh is simply dropped.
        if (current instanceof WifiMainFragment)
            ((WifiMainFragment) current).reload();
    }
}
