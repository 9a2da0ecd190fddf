/*
 * Reaches the fragment through the owning WifiLoadCallback's owner field and calls wifiOffUI on it
 * when run.
 */
package kr.mirino.phoneusage.wifi.map;

/** Shows the Wi-Fi-off screen of the list. */
class WifiLoadFailRunnable implements Runnable {
    final WifiLoadCallback callback;

    WifiLoadFailRunnable(WifiLoadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.owner.wifiOffUI();
    }
}
