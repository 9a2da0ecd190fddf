/*
 * Handler callback that applies the lock view's immersive flags when the delayed message arrives;
 * returning false leaves the message unconsumed.
 */
package kr.mirino.phoneusage.service;

import android.os.Handler;
import android.os.Message;

class UiFlagCallback implements Handler.Callback {
	final ScreenLockService service;
	
	UiFlagCallback(ScreenLockService service) {
		this.service = service;
	}

	@Override
	public boolean handleMessage(Message msg) {
		service.applySystemUiFlags();
		return false;
	}
}
