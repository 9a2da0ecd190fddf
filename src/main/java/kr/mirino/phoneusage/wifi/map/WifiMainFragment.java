/*
 * Each view creation builds a fresh adapter and WifiLoader, whose WifiLoadCallback drives
 * wifiOnUI, wifiOffUI, refreshWifiList and updateWifiList. onDestroyView stops the loader so its
 * scan receiver goes away with the view. reload() can run any number of times, because load()
 * registers the receiver only once.
 */
package kr.mirino.phoneusage.wifi.map;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import demo.galmoori.datausage.R;

import java.util.List;

import kr.mirino.phoneusage.wifi.common.WifiLoader;
import kr.mirino.phoneusage.wifi.model.WifiItem;

/** The scanned networks with their lock state; Wi-Fi off shows the off text instead. */
public class WifiMainFragment extends Fragment {
    // kept for the sign-in prompt (popup 111)
    String mWifiName;
    String[] mWifiPassword;
    String mWifiConnectedBSSID;

    private View rootView;
    private WifiLoader loader;
    private WifiListAdapter listAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_wifi_main, container, false);

        listAdapter = new WifiListAdapter(this);
        ListView list = (ListView) rootView.findViewById(R.id.list_wifi);
        list.setAdapter(listAdapter);
        list.setOnItemClickListener(listAdapter);

        // load() calls loadWifi back before it returns, so rootView and the adapter must exist
        // first.
        loader = new WifiLoader(getActivity(), new WifiLoadCallback(this));
        loader.load();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Unregisters the scan receiver. Without this, each new view would leave one more receiver
        // on the application context.
        loader.stop();
        super.onDestroyView();
    }

    /** Loads the list again (WifiNotiActivity.fragmentRefresh). */
    public void reload() {
        loader.load();
    }

    void wifiOnUI() {
        rootView.findViewById(R.id.txt_wifi_off).setVisibility(View.GONE);
        rootView.findViewById(R.id.list_wifi).setVisibility(View.VISIBLE);
    }

    void wifiOffUI() {
        rootView.findViewById(R.id.txt_wifi_off).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.list_wifi).setVisibility(View.GONE);
    }

    void refreshWifiList() {
        // Shows the cached results straight away and asks for a new scan, whose results come back
        // through the loader's listener.
        loader.scan();
    }

    void updateWifiList(List<WifiItem> items) {
        listAdapter.setItems(items);
    }
}
