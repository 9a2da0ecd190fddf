/*
 * Whoever registers it chooses the actions. Only the two Wi-Fi actions below are acted on, and
 * anything else is ignored.
 */
package kr.mirino.phoneusage.wifi.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

/** Tells its listener when Wi-Fi connects (STATE_CHANGE) and when it drops or is switched off. */
public class WifiMonitor extends BroadcastReceiver {

    public interface OnWifiStateListener {
        void onConnected();
        void onDisconnected();
    }

    private final OnWifiStateListener listener;

    public WifiMonitor(Context context, OnWifiStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            // A missing NetworkInfo counts as a drop. Every connected STATE_CHANGE calls
            // onConnected, so it can fire several times in a row.
            NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (info != null && info.isConnected())
                listener.onConnected();
            else
                listener.onDisconnected();
        } else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            // Only the fully disabled state reports a drop. Enabling, disabling and enabled are
            // left to the network-state broadcast.
            if (intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN) == WifiManager.WIFI_STATE_DISABLED)
                listener.onDisconnected();
        }
    }
}
