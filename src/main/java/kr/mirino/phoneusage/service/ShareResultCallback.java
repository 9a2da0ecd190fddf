/*
 * Runs once per share attempt, when WifiConnectionMonitor reports back. The service's attempt
 * counter goes back to 1 whatever the outcome, and only a success touches preferences and the
 * notification shade. The pref key is a single string, so each success replaces the day-and-BSSID
 * mark left by the previous one.
 */
package kr.mirino.phoneusage.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;

import demo.galmoori.datausage.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import kr.mirino.phoneusage.PrefUtil;
import kr.mirino.phoneusage.datastore.util.StringUtils;
import kr.mirino.phoneusage.wifi.WifiNotiActivity;
import kr.mirino.phoneusage.wifi.common.WifiConnectionMonitor;

/**
 * A share has ended: hands the attempt back; if connected, records the day ("yyyy-MM-dd-<bssid>"
 * in pref_str_connected) and posts the notification that opens the Wi-Fi screen.
 */
final class ShareResultCallback implements WifiConnectionMonitor.ConnectionCallback {
	final WifiSharedService service;
	final WifiInfo wifiInfo;
	final String bssid;

	ShareResultCallback(WifiSharedService service, WifiInfo wifiInfo, String bssid) {
		this.service = service;
		this.wifiInfo = wifiInfo;
		this.bssid = bssid;
	}

	@Override
	public void onConnectionResult(boolean connected) {
		// Set before the early return, so a failed attempt also leaves the counter at 1.
		service.connectAttempts = 1;
		if (!connected)
			return;

		Context context = service.getApplicationContext();
		// The day comes from the device's default time zone. For BSSID 02:00:00:00:00:01 the
		// stored value is that day followed by -02:00:00:00:00:01.
		PrefUtil.save(context, "pref_str_connected", new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "-" + bssid);

		Intent intent = new Intent(context, WifiNotiActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// WifiInfo.getSSID() wraps a UTF-8 name in double quotes; removeQuotationMark runs on it
		// before it goes into the title.
		Notification notification = new Notification.Builder(context).setContentTitle("'" + StringUtils.removeQuotationMark(wifiInfo.getSSID()) + "' Wi-Fi 연결됨")
				.setContentText("Wi-Fi를 공유하고 포인트를 받으세요.").setSmallIcon(R.drawable.icon)
				.setContentIntent(PendingIntent.getActivity(context, 0, intent, 0)).build();
		// A tap removes the notification. With the fixed id 300, a later connection replaces it
		// instead of adding a second one.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(300, notification);
	}
}
