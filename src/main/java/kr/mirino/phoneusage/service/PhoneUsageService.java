/*
 * Keeps the usage refresh going in the background. On creation it triggers DataUpdateReceiver once
 * and listens for the screen turning on or off. On API 20 and later it sends an update request to
 * TimeAlarmReceiver one second after creation and on every screen change. onStartCommand returns
 * START_STICKY, so the system recreates the service after killing it, which runs onCreate again.
 * onDestroy uses cancelUpdates to remove the alarm and the screen receiver.
 */
package kr.mirino.phoneusage.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import java.util.TimerTask;

import kr.mirino.phoneusage.AppLog;

public class PhoneUsageService extends Service {
    public static long updateInterval = 30*1000;

    AlarmManager alarmManager;
    PendingIntent updatePendingIntent;
    private BroadcastReceiver screenStateReceiver;

    private UpdateTimerTask timerTask;
    private int startCount = 0;
    static boolean restartScheduled = false;

    /**
     * The callback returns true, so every plain message counts as handled. The handler is used for
     * the delayed runnable in registerRestartAlarm.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return true;
        }
    });


    @Override
    public void onCreate() {
        super.onCreate();
        AppLog.log("Receiver screenStateReceivesr register 1 " + screenStateReceiver);
        Log.i(PhoneUsageService.class.getSimpleName(), "onCreate");
        // This explicit intent carries no "init" extra, so DataUpdateReceiver runs a normal
        // update, or shows the setup notification if setup is not done.
        Intent updateIntent = new Intent(this, DataUpdateReceiver.class);

        sendBroadcast(updateIntent);


        // With request code 0 and no flags, a later getBroadcast with an equal intent returns a
        // matching PendingIntent. That is how cancel can remove an alarm set by an earlier service
        // instance.
        updatePendingIntent = PendingIntent.getBroadcast(this, 0, updateIntent, 0);

        alarmManager = (AlarmManager) getSystemService(Service.ALARM_SERVICE);
        cancelUpdates();
            alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (30 * 1000), 120 * 1000, updatePendingIntent);
        cancelUpdates();


        // Screen on and off broadcasts reach only receivers registered at runtime, so this
        // receiver lives as long as the service. Both events request an update.
        screenStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {

                    sendUpdateBroadcast();
                } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {


                    sendUpdateBroadcast();
                }
            }
        };


        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        // Priority only affects the order among receivers of an ordered broadcast.
        filter.setPriority(1000);

        AppLog.log("Receiver screenStateReceivesr register 2");

        registerReceiver(screenStateReceiver, filter);


        timerTask = new UpdateTimerTask();

        registerRestartAlarm(true);
    }
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        AppLog.log("restart  onStart");
    }

    /**
     * On API 20 and later, passing true sets restartScheduled and posts one update request one
     * second later. Passing false, or running on an older API level, posts nothing.
     */
    public void registerRestartAlarm(boolean isEnable)
    {
        if (Build.VERSION.SDK_INT>=20)
        {
            Runnable runRestart = new Runnable() {
                @Override
                public void run() {
                    sendUpdateBroadcast();
                }
            };
            try {
                handler.removeCallbacks(runRestart);
            } catch(Exception e) {

            }
            if (isEnable)
            {
                restartScheduled = true;
                handler.postDelayed(runRestart, 1000);
            }
        }
    }

    /**
     * Sends an explicit broadcast with the UPDATE_DATA action to TimeAlarmReceiver through the
     * application context. Below API 20 it does nothing, and any failure is ignored.
     */
    final void sendUpdateBroadcast() {
        if (Build.VERSION.SDK_INT >=20) {
            try {
                Intent intent = new Intent(PhoneUsageService.this, TimeAlarmReceiver.class);
                intent.setAction("kr.mirino.phoneusage.UPDATE_DATA");
                PhoneUsageService.this.getApplicationContext().sendBroadcast(intent);
            } catch(Exception e) {

            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // startCount only feeds the log. The superclass result is logged but replaced by
        // START_STICKY.
        startCount++;
        int superResult = super.onStartCommand(intent, flags, startId);
        Log.i(PhoneUsageService.class.getSimpleName(), "onStartCommand " + startCount + " superResult " + superResult);
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelUpdates();
    }



    /**
     * Nulling the field after unregistering keeps a repeated call from unregistering twice. Errors
     * from unregisterReceiver are printed and ignored.
     */
    void cancelUpdates() {
        alarmManager.cancel(updatePendingIntent);
        if (screenStateReceiver != null) {
            try {
                unregisterReceiver(screenStateReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            screenStateReceiver = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so the service can only be started.
        return null;
    }

    /**
     * A TimerTask that requests an update each time it runs.
     */
    private class UpdateTimerTask extends TimerTask {
        @Override
        public void run() {
            sendUpdateBroadcast();
        }
    }

}
