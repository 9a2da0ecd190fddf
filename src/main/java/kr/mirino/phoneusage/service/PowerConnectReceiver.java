/*
 * On charger connection, starts the lock screen service with the battery-charge action. This
 * happens only when the lock screen is enabled, the charge locker preference is on and the
 * permission flag is set. A timestamp preference allows one start per minute of quiet.
 */
package kr.mirino.phoneusage.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

import kr.mirino.phoneusage.PrefUtil;
import kr.mirino.phoneusage.lock.ChargeLockManager;

class PowerConnectReceiver extends BroadcastReceiver {
	final NotificationCheckService service;
	
	PowerConnectReceiver(NotificationCheckService service) {
		this.service = service;
	}
	
	
	@Override
    public synchronized void onReceive(Context context, Intent intent) {
    	String action = intent.getAction();
        if (Intent.ACTION_POWER_CONNECTED.equals(action)) {

        	
            if (ChargeLockManager.isShowMyLockScreen(context)) {
            	boolean useLockScreen = (Boolean)PrefUtil.load(context, "pref_key_bool_use_charge_locker");
                if(useLockScreen) {
                	boolean permissionChecked = (Boolean)PrefUtil.load(context, "pref_key_boolean_android_6_0_permission_progress");
                	
                	if(permissionChecked) {
	                		
		                	
		                	long currentTime = Calendar.getInstance().getTimeInMillis();
		                	
		                	long lastPowerconnectedTime = (Long)PrefUtil.load(context, "pref_key_long_last_power_connected_receiver");
		                	
		                	// Every connect within 60000 ms of the previous one only refreshes the
		                	// timestamp, so rapid replugging stays suppressed. Connects at 0 s, 30
		                	// s and 80 s start the service once, because 80 − 30 = 50 s is still
		                	// under a minute.
		                	if(currentTime - lastPowerconnectedTime > 60000) {
			                	PrefUtil.save(context, "pref_key_long_last_power_connected_receiver", currentTime);
		                		Intent i = new Intent(context.getApplicationContext(), ScreenLockService.class);
			                	i.setAction(ScreenLockService.RECEIVER_START_FROM_BATTERY_CHARGE);
			                	context.startService(i);
		                	} else {
		                		PrefUtil.save(context, "pref_key_long_last_power_connected_receiver", currentTime);
		                	}
                	}
                }

            }
        }
    
    
	}
}
