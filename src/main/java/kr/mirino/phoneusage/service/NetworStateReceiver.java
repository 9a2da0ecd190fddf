/*
 * Reacts to connectivity, hotspot and other broadcasts it is registered for: it records which
 * network transition happened in preferences and adds new mobile traffic to the month, day and
 * hour data totals. Connectivity changes only compute the totals. Hotspot and other events go
 * through refreshDataUsage, which also broadcasts ACTION_UPDATED when the snapshot found a change.
 * When the intent carries extras and the active network is GPRS, it asks DataUpdateReceiver for a
 * full refresh and shows a toast.
 */
package kr.mirino.phoneusage.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import java.lang.reflect.Method;
import java.util.Calendar;

import kr.mirino.phoneusage.AppLog;
import kr.mirino.phoneusage.PrefUtil;
import kr.mirino.phoneusage.datausage.DataUsageSnapshot;
import kr.mirino.phoneusage.datausage.DataUsageUpdater;

public class NetworStateReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
		ConnectivityManager connManage = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = connManage
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobile = connManage
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
			if (context == null) {
				return;
			}
			((Boolean) PrefUtil.load(context,
					"pref_bool_wifi_state_changed")).booleanValue();

			// This receiver only sets these flags to true. If mobile is connected it writes
			// pref_bool_wifi_to_data. With mobile down, a wifi connection writes
			// pref_bool_data_to_wifi, and no connection writes pref_bool_data_to_data_off.
			if (mobile != null && mobile.isConnected()) {
				PrefUtil.save(context, "pref_bool_wifi_to_data", true);
			} else {
				if (wifi.isConnected()) {
					PrefUtil.save(context, "pref_bool_data_to_wifi", true);
				} else {
					PrefUtil.save(context, "pref_bool_data_to_data_off", true);
				}
				
			}
			// Unlike the other branches, this one does not broadcast ACTION_UPDATED even when
			// usage changed.
			computeDataUsage(context);
		} else if ("android.net.wifi.WIFI_AP_STATE_CHANGED".equals(intent
				.getAction())) {
			WifiManager wifiManager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			boolean apEnabled = isSharingWiFi(wifiManager);
			// Both hotspot states refresh the totals, but only turning the hotspot on records
			// pref_bool_wifi_ap_now_on.
			if (apEnabled) {
				refreshDataUsage(context);
				PrefUtil.save(context, "pref_bool_wifi_ap_now_on", true);
			} else {
				((Boolean) PrefUtil.load(context,
						"pref_bool_wifi_ap_now_on")).booleanValue();
				refreshDataUsage(context);
			}

		} else {
			// Any other action refreshes the totals only while wifi is not connected.
			if (wifi.isConnected() == false) {
				refreshDataUsage(context);
			}
		}
		if (intent.getExtras() != null) {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm != null) {
				NetworkInfo ni = cm.getActiveNetworkInfo();
				if (ni != null && ni.getSubtype() == TelephonyManager.NETWORK_TYPE_GPRS) {
					Intent send = new Intent(
							DataUpdateReceiver.ACTION_REQUEST_UPDATE);
					context.sendBroadcast(send);
					Toast.makeText(context,
							"Connectivity Changed " + ni.getTypeName(),
							Toast.LENGTH_LONG).show();
				}
			}
		}

		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * The method is synchronized on this receiver, so overlapping refreshes on the same instance
	 * run one at a time. Its own catch keeps a failed refresh from reaching onReceive's handler.
	 */
	private synchronized void refreshDataUsage(Context context) {
		try {
		DataUsageUpdater[] updaters = computeDataUsage(context);
		if (updaters != null) {
			context.sendBroadcast(new Intent(
					DataUpdateReceiver.ACTION_UPDATED));
		}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs the same month, day and hour sequence as DataUpdateReceiver.updateDataUsage and returns
	 * null when nothing changed. The update() calls run inside the log arguments, so removing
	 * those lines would lose the writes.
	 */
	private DataUsageUpdater[] computeDataUsage(Context context) {
		DataUsageSnapshot snapshot = new DataUsageSnapshot(context);
		DataUsageUpdater[] updaters = null;
		if (snapshot.update()) {
			AppLog.log("update - "
					+ (snapshot.mobileRxDiff + snapshot.mobileTxDiff) + " "
					+ snapshot.totalRxDiff);

			DataUsageUpdater updater = new DataUsageUpdater(context, snapshot,
					Calendar.MONTH);
			AppLog.log("update - month " + updater.update());
			DataUsageUpdater updaterDay = new DataUsageUpdater(context,
					snapshot, Calendar.DATE);
			AppLog.log("update - DAY " + updaterDay.update());
			DataUsageUpdater updaterHour = new DataUsageUpdater(context,
					snapshot, Calendar.HOUR_OF_DAY);
			AppLog.log("update - HOUR " + updaterHour.update());

			updaters = new DataUsageUpdater[] { updater, updaterDay,
					updaterHour };
		}
		return updaters;
	}

	// isWifiApEnabled is hidden in WifiManager, so it is called by reflection
	public static boolean isSharingWiFi(WifiManager wifimanager) {
		// Any failure, such as the method being absent or the call being refused, leaves the
		// result false.
		boolean enabled = false;
		try {
			Method method = wifimanager.getClass().getDeclaredMethod(
					"isWifiApEnabled");
			method.setAccessible(true);
			enabled = (Boolean) method.invoke(wifimanager);
		} catch (Throwable th) {
		}
		return enabled;
	}

	
}
