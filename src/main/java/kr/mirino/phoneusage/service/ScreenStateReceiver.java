/*
 * Turns the lock service's broadcasts into lock view updates. On screen-on it hides or shows the
 * lock according to the call state, and on screen-off it stops ad loading. Battery changes, theme
 * changes and power removal are passed to the view. Clock and weather are refreshed on time
 * broadcasts while the screen is on.
 */
package kr.mirino.phoneusage.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.telephony.TelephonyManager;

import kr.mirino.phoneusage.AppLog;
import kr.mirino.phoneusage.lock.ChargeLockManager;

class ScreenStateReceiver extends BroadcastReceiver {
	final ScreenLockService service;
	
	ScreenStateReceiver(ScreenLockService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		synchronized (ScreenLockService.lock) {
			
			// Each broadcast re-checks the lock setting first, so turning it off stops the service
			// at the next event instead of updating the view.
			if (!ChargeLockManager.isShowMyLockScreen(service.getApplicationContext())) {
				service.stopSelf();
			} else {
				String action = intent.getAction();

				AppLog.log(" action " + action);

				TelephonyManager telephonyManager = (TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE);

				if (service.lockView != null) {
					if (Intent.ACTION_SCREEN_ON.equals(action)) {

						if (!service.lockView.isBatteryCharging()) {

						}

						int callState = telephonyManager.getCallState();

						// An active or ringing call keeps the lock hidden. Otherwise
						// setLockHidden(false) still applies its 60 s wait after the last unlock.
						if (callState == TelephonyManager.CALL_STATE_OFFHOOK || callState == TelephonyManager.CALL_STATE_RINGING) {
							service.setLockHidden(true);
						} else {
							service.setLockHidden(false);
						}

					} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
						if (service.lockView != null) {
							service.lockView.stopAdLoad();
						}
					} else if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
						service.lockView.updateBatteryState(intent);
					} else if (Intent.ACTION_USER_PRESENT.equals(action)) {
					} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
						int callState = telephonyManager.getCallState();

						if (callState == TelephonyManager.CALL_STATE_OFFHOOK || callState == TelephonyManager.CALL_STATE_RINGING) {
							service.setLockHidden(true);
						} else {
							service.setLockHidden(false);
						}

					} else if (ScreenLockService.RECEIVER_UPDATE_CHARGE_THEME.equals(action)) {
						service.lockView.refreshTheme();
					} else if (Intent.ACTION_POWER_DISCONNECTED.equals(action)) {
						service.lockView.powerUnpluged();
					} else if (ScreenLockService.RECEIVER_START_FROM_CHARGE_LOCK_PREVIEW.equals(action)) {
						// setLockHidden(true) hides the lock.
						service.setLockHidden(true);
					} else {
						// Reached by time tick, time change and time zone change broadcasts; the
						// work is skipped while the screen is off.
						PowerManager powerManager = (PowerManager) service.getSystemService(Context.POWER_SERVICE);
						if (powerManager.isScreenOn()) {
							service.lockView.updateClockTimeInfo();
							service.lockView.refreshWeatherInfo();
						}
					}
				}

			}
		}
	}

}
