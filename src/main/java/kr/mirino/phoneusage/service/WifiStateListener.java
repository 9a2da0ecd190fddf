/*
 * Bridges WifiMonitor to WifiSharedService: every connect broadcast calls startScanning and every
 * drop or switch-off calls stopScanning, so either can repeat.
 */
package kr.mirino.phoneusage.service;

import kr.mirino.phoneusage.wifi.common.WifiMonitor;

/** Starts the connection check when Wi-Fi connects and stops it when Wi-Fi drops. */
final class WifiStateListener implements WifiMonitor.OnWifiStateListener {
	final WifiSharedService service;

	WifiStateListener(WifiSharedService service) {
		this.service = service;
	}

	@Override
	public void onConnected() {
		service.startScanning();
	}

	@Override
	public void onDisconnected() {
		service.stopScanning();
	}
}
