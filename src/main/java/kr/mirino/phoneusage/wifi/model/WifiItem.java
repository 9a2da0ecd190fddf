/*
 * Immutable, built by WifiLoader from a ScanResult. lock is true when the capabilities mention
 * WEP, PSK or EAP, and the BSSID keys the password requests.
 */
package kr.mirino.phoneusage.wifi.model;

/** A scanned network as the list shows it. */
public class WifiItem {
    private final String wifiSSID;
    private final String wifiBSSID;
    private final boolean lock;

    public WifiItem(String ssid, String bssid, boolean lock) {
        this.wifiSSID = ssid;
        this.wifiBSSID = bssid;
        this.lock = lock;
    }

    public String getWifiSSID() { return wifiSSID; }

    public String getWifiBSSID() { return wifiBSSID; }

    public boolean isLock() { return lock; }
}
