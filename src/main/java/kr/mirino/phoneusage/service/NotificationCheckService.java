/*
 * Keeps a PowerConnectReceiver registered for ACTION_POWER_CONNECTED from onCreate until
 * onDestroy. It can't be bound, and START_STICKY asks the system to recreate it after it is
 * killed, which registers the receiver again.
 */
package kr.mirino.phoneusage.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

/**
 * Started by the launcher; while it runs, plugging in a charger reaches PowerConnectReceiver.
 */
public class NotificationCheckService extends Service {

	private PowerConnectReceiver powerConnectReceiver;

	@Override
	public void onCreate() {
		super.onCreate();
		powerConnectReceiver = new PowerConnectReceiver(this);
		registerReceiver(powerConnectReceiver, new IntentFilter(Intent.ACTION_POWER_CONNECTED));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		// Unregisters the same instance registered in onCreate.
		unregisterReceiver(powerConnectReceiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
