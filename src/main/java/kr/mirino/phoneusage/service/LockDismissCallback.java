/*
 * Reads the call state once per message and, unless it is idle, asks ScreenLockService to hide the
 * lock.
 */
package kr.mirino.phoneusage.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;

/**
 * Runs 2 s after the lock is shown: dismisses it again when a call rings or is active by then.
 */
class LockDismissCallback implements Handler.Callback {
	final ScreenLockService service;

	LockDismissCallback(ScreenLockService service) {
		this.service = service;
	}

	@Override
	public boolean handleMessage(Message msg) {
		TelephonyManager telephonyManager = (TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
			service.setLockHidden(true);
		}
		// Returning false lets the Handler's own handleMessage run for this message too.
		return false;
	}
}
