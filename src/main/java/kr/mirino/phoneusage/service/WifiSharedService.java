/*
 * Runs the Wi-Fi sharing flow. onCreate registers a monitor for Wi-Fi state and network changes,
 * with a listener that is given this service. The service starts or stops a handler-driven scan
 * and hands a connected network to a connection monitor. Scan state, retry count and the last SSID
 * are kept here, and stopScanning resets them together.
 */
package kr.mirino.phoneusage.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import kr.mirino.phoneusage.DateUtils;
import kr.mirino.phoneusage.PrefUtil;
import kr.mirino.phoneusage.datastore.util.StringUtils;
import kr.mirino.phoneusage.wifi.common.WifiConnectionMonitor;
import kr.mirino.phoneusage.wifi.common.WifiMonitor;

public class WifiSharedService extends Service {
	
	boolean shareEnabled = false;
	private BroadcastReceiver wifiMonitor;
	private String lastSsid = "";
	private boolean notified = false;
	private boolean scanning = false;
	int retryCount = 0;

	private Handler handler = new ScanHandler(this);
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		registerWifiReceiver();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(wifiMonitor);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * The scanning flag makes repeated starts post only one message. stopScanning clears it along
	 * with the retry count, the notification flag and the last SSID, and drops any pending
	 * message.
	 */
	final void startScanning() {
		if (!this.scanning) {
			this.scanning = true;
			handler.sendEmptyMessage(0);
		}
	}

	final void stopScanning() {
		if (handler != null) {
			retryCount = 0;
			scanning = false;
			notified = false;
			lastSsid = "";
			handler.removeMessages(0);
		}

	}

	/**
	 * Compares today's yyyy-MM-dd with the stored date rebuilt from its first three dash-separated
	 * parts. An empty or missing value, or a difference of a day or more in either direction,
	 * counts as the first connection today.
	 */
	final boolean isFirstConnectionToday() {
		boolean isFirstTime = false;

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String today = sdf.format(new Date());

		String connectedDate = (String)PrefUtil.load(getApplicationContext(), "pref_str_connected");

		if (connectedDate == null || TextUtils.isEmpty(connectedDate)) {
			isFirstTime = true;
		} else {
			String[] split = connectedDate.split("-");

			String compareDate = split[0] + "-" + split[1] + "-" + split[2];

			Long result = DateUtils.doDiffOfDate(today, compareDate);

			if (Math.abs(result) >= 1) {
				isFirstTime = true;
			}
		}

		return isFirstTime;
	}

	/**
	 * Starts at 1 and is set back when a share ends (ShareResultCallback): one share at a time.
	 */
	int connectAttempts = 1;
	
	/**
	 * Calls made while an attempt is active do nothing. WifiInfo may return the SSID in quotes,
	 * which are stripped both for the monitor and for lastSsid.
	 */
	final void tryShareWifi(final WifiInfo wifiInfo, final String bssid) {
		if (connectAttempts < 2) {
			connectAttempts++;
			new WifiConnectionMonitor(getApplicationContext(), StringUtils.removeQuotationMark(wifiInfo.getSSID()), false, new ShareResultCallback(this, wifiInfo,
					bssid)).sendEmptyMessage(0);

			this.lastSsid = StringUtils.removeQuotationMark(wifiInfo.getSSID());
		}
	}

	private void registerWifiReceiver() {
		IntentFilter wifiFilter = new IntentFilter();
		wifiFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		wifiFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);

		wifiMonitor = new WifiMonitor(getApplicationContext(), new WifiStateListener(this));

		registerReceiver(wifiMonitor, wifiFilter);
	}
}
