/*
 * Polls the Wi-Fi connection on the main looper through message 0, hands the first connection of
 * the day to WifiSharedService and reschedules itself while not connected.
 */
package kr.mirino.phoneusage.service;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * While scanning, checks the connection every 3 s (10 tries); once connected, the day's first
 * connection goes on to tryShareWifi.
 */
final class ScanHandler extends Handler {
	final WifiSharedService service;

	ScanHandler(WifiSharedService service) {
		super(Looper.getMainLooper());
		this.service = service;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what != 0)
			return;

		WifiInfo wifiInfo = ((WifiManager) service.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
		// An IP address of 0 means no address yet, so the check counts as a failure.
		if (wifiInfo != null && wifiInfo.getIpAddress() != 0) {
			if (service.isFirstConnectionToday())
				service.tryShareWifi(wifiInfo, wifiInfo.getBSSID());
		} else if (service.retryCount++ < 10) {
			// retryCount lives on the service and is compared before it grows, so from 0 this
			// reschedules ten times and then stops.
			sendEmptyMessageDelayed(0, 3000);
		}
	}
}
