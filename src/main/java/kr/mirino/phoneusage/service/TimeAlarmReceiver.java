/*
 * Any other action is ignored. The forwarded broadcast targets DataUpdateReceiver by class and
 * carries no action or extras.
 */
package kr.mirino.phoneusage.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands PhoneUsageService's UPDATE_DATA on to DataUpdateReceiver.
 */
public class TimeAlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if ("kr.mirino.phoneusage.UPDATE_DATA".equals(intent.getAction())) {
			context.sendBroadcast(new Intent(context, DataUpdateReceiver.class));
		}
	}
}
