/*
 * Keeps one scan receiver, registered on the application context by load() and removed by stop().
 * In between, each SCAN_RESULTS_AVAILABLE broadcast turns the current results into WifiItem rows
 * for the listener. Callers run load() first, scan() for a fresh pass, and stop() when done,
 * because the receiver otherwise outlives their screen.
 */
package kr.mirino.phoneusage.wifi.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import kr.mirino.phoneusage.wifi.model.WifiItem;

/**
 * Reads the scanned networks: loadWifi(false) when Wi-Fi is off, else loadWifi(true); scan() then
 * delivers the networks found so far and each later scan's results through reciveData.
 */
public class WifiLoader {

    public interface OnWifiLoadListener {
        void loadWifi(boolean loadWifi);
        void reciveData(List<WifiItem> items);
    }

    private final Context context;
    private final OnWifiLoadListener listener;
    private BroadcastReceiver scanReceiver;

    public WifiLoader(Context context, OnWifiLoadListener listener) {
        // The application context keeps this long-lived registration from holding an Activity.
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    public void load() {
        if (!wifiManager().isWifiEnabled()) {
            listener.loadWifi(false);
            return;
        }

        // Repeated load() calls reuse the receiver, so a scan is not delivered twice. When Wi-Fi
        // is off the method returns above and nothing is registered.
        if (scanReceiver == null) {
            scanReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context ctx, Intent intent) {
                    listener.reciveData(readResults());
                }
            };
            context.registerReceiver(scanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        }
        listener.loadWifi(true);
    }

    public void scan() {
        // Cached results come back at once. Fresh ones arrive only through the receiver, so only
        // after load() has registered it.
        listener.reciveData(readResults());
        wifiManager().startScan();
    }

    public void stop() {
        if (scanReceiver != null) {
            context.unregisterReceiver(scanReceiver);
            scanReceiver = null;
        }
    }

    private List<WifiItem> readResults() {
        List<WifiItem> items = new ArrayList<WifiItem>();
        List<ScanResult> results = wifiManager().getScanResults();
        if (results == null)
            return items;

        for (ScanResult result : results) {
            // Hidden networks report an empty SSID and are skipped. Two access points with the
            // same name still give two rows.
            if (TextUtils.isEmpty(result.SSID))
                continue;
            String cap = result.capabilities == null ? "" : result.capabilities;
            // Open networks carry only tags such as [ESS]. "[WPA2-PSK-CCMP][ESS]" contains PSK, so
            // lock is true.
            boolean lock = cap.contains("WEP") || cap.contains("PSK") || cap.contains("EAP");
            items.add(new WifiItem(result.SSID, result.BSSID, lock));
        }
        return items;
    }

    private WifiManager wifiManager() {
        return (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }
}
