/*
 * Runs one usage refresh per broadcast: it measures new mobile data since the last snapshot,
 * copies new call and message log entries into history, then rebuilds the monthly totals shown in
 * the status notification and the widget. The results of the three syncs are kept in static
 * arrays, so a later receive can reuse them without querying the month providers again, even on a
 * new receiver instance. A run marked with the "init" extra skips the setup check, sends a
 * separate done broadcast after each stage and does not post the status notification. Any
 * exception is printed and stops the rest of the run.
 */
package kr.mirino.phoneusage.service;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;

import kr.mirino.phoneusage.AppLog;
import kr.mirino.phoneusage.DateUtils;
import kr.mirino.phoneusage.UsageCache;
import kr.mirino.phoneusage.callusage.CallUsage;
import kr.mirino.phoneusage.callusage.CallUsageProvider;
import kr.mirino.phoneusage.datausage.DataUsageProvider;
import kr.mirino.phoneusage.datausage.DataUsageSnapshot;
import kr.mirino.phoneusage.datausage.DataUsageUpdater;
import kr.mirino.phoneusage.history.HistoryAdapter;
import kr.mirino.phoneusage.history.HistoryManager;
import kr.mirino.phoneusage.history.UsageRecord;
import kr.mirino.phoneusage.msgusage.MessageUsage;
import kr.mirino.phoneusage.msgusage.MessageUsageProvider;
import kr.mirino.phoneusage.planadapter.GeneticPlanAdapter;
import kr.mirino.phoneusage.planadapter.PlanAdapter;

public class DataUpdateReceiver extends BroadcastReceiver {
    /**
     * NetworStateReceiver sends this action as an implicit broadcast when the active network is
     * GPRS and the intent carries extras.
     */
    public static final String ACTION_REQUEST_UPDATE = "demo.galmoori.datausage.action.REQUEST_UPDATE";
    public static final String ACTION_UPDATED = "demo.galmoori.datausage.action.DATA_UPDATED";
    /**
     * These hold the latest results per kind and are shared by every receiver instance in the
     * process. Slot 0 is what the notification reads as the month usage. Null means the next run
     * must rebuild the array from a sync or from the month provider.
     */
    public static DataUsageUpdater[] lastDataUpdated;
    public static MessageUsage[] lastMsgUpdated;
    public static CallUsage[] lastCallUpdated;
    private HistoryAdapter dbHelper;

    private boolean received = false;
    private static boolean setupNotificationShown = false;
    /**
     * Cached value of the "end" preference. A negative value counts as not set up, so the setup
     * notification is shown instead of an update. Null forces a reread on the next receive.
     */
    public static Long init;
    /**
     * The value starts at -1, so the first run after the process starts always clears the caches.
     */
    private static int lastUpdateDay = -1;
    private static long lastUpdateTime = -1L;

    @Override
    public synchronized void onReceive(Context context, Intent intent) {

        long current = System.currentTimeMillis();
        try {
            SharedPreferences prefs = AppLog.getSharedPreferences(context);
            boolean updateTimer = intent.getBooleanExtra("init", false);
            Log.d("LYK", "최초 설치했을 때 Boolean 값인지 : " + updateTimer);

            GeneticPlanAdapter adapter = PlanAdapter.getAdapter(context);
            // The preference is read only while the field is null, so a change to "end" is seen
            // only after an init run resets it or after a process restart.
            if (init == null) {
                init = prefs.getLong("end", -1L);
                Log.d("LYK", "not initialized : " + init);
            }
            // A run without setup and without the init extra stops here. The static flag limits
            // the setup notification to one showing per process.
            if (init < 0 && !updateTimer) {
                AppLog.log(this, "not initialized 2");
                if (!setupNotificationShown) {
                    ServiceHelper.showSetupNotification(context);
                    setupNotificationShown = true;
                }
                return;
            }

            // Only the day of the month is compared: with last 14 and now 15 the caches are
            // cleared, while further runs on the 15th reuse them. The flag is written into the
            // intent so the clear below and the ACTION_UPDATED check both see it.
            int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
            if (lastUpdateDay != day) {
                intent.putExtra("clear_cache", true);
                Log.d("LYK", "lastUpdateDate last " + lastUpdateDay + " new " + day);
                lastUpdateDay = day;
            } else {
                Log.d("LYK", "lastUpdateDate last " + lastUpdateDay + " new " + day);
            }

            // Dropping the static arrays makes the load methods query the month providers again
            // whenever a sync returns nothing.
            if (intent.getBooleanExtra("clear_cache", false)) {
                AppLog.log(this, "clear_cache");
                lastDataUpdated = null;
                lastMsgUpdated = null;
                lastCallUpdated = null;

                Log.d("LYK", "DataUpdateReceiver clear_cache is true");
            }

            // syncCallLog and syncMsgLog read this field, so it has to be set before they run.
            dbHelper = HistoryManager.getAdapter(context);
            DataUsageUpdater[] dataupdated = updateDataUsage(context);

            // An init run reports each stage with its own package-scoped done broadcast, for
            // example "<package>.dataupdate", so listeners can follow its progress.
            if (updateTimer) {
                Intent broadcatIntent = new Intent(context.getPackageName() + ".dataupdate");
                Log.d("LYK", "broadcatIntent Data : " + context.getPackageName() + ".dataupdate");
                broadcatIntent.putExtra("done", true);

                context.sendBroadcast(broadcatIntent);
            }

            CallUsage[] callUsage = syncCallLog();
            if (updateTimer) {
                Intent broadcatIntent = new Intent(context.getPackageName() + ".callupdate");
                Log.d("LYK", "broadcatIntent Call : " + context.getPackageName() + ".callupdate");
                broadcatIntent.putExtra("done", true);
                context.sendBroadcast(broadcatIntent);
            }

            MessageUsage[] msgUsage = syncMsgLog();
            if (updateTimer) {
                Intent broadcatIntent = new Intent(context.getPackageName() + ".msgupdate");
                Log.d("LYK", "broadcatIntent Msg : " + context.getPackageName() + ".msgupdate");
                broadcatIntent.putExtra("done", true);
                context.sendBroadcast(broadcatIntent);
            }

            // ACTION_UPDATED is sent if one of the three syncs returned new values or the cache was cleared.
            if (dataupdated != null || callUsage != null || msgUsage != null || intent.getBooleanExtra("clear_cache", false)) {
                Log.d("LYK", "데이터 , 전화 , 문자 업데이트 처리 날림");
                context.sendBroadcast(new Intent(ACTION_UPDATED));

            }

            // A null sync result means nothing new this run. The code then falls back to the
            // static cache, or, after a clear, to the stored month row.
            if (dataupdated == null) {
                dataupdated = loadDataUsage(context);
            }

            if (callUsage == null) {
                callUsage = loadCallUsage(context);
            }

            if (msgUsage == null) {
                msgUsage = loadMsgUsage(context);
            }

            AppLog.log(this, "dataddata2 " + dataupdated);
            AppLog.log(this, "datadcall2 " + callUsage);
            AppLog.log(this, "datadmsg2 " + msgUsage);

            // These arrays are kept for the next run and are the ones the notification code below
            // indexes.
            lastDataUpdated = dataupdated;
            lastCallUpdated = callUsage;
            lastMsgUpdated = msgUsage;

            if (context != null) {
                ServiceHelper.showUpdateNotification(context);


                ServiceHelper.showWarningNotification(context);
            }

            UsageCache usageCache = UsageCache.getInstance(context);

            // Only slot 0 of each array is read. The arrays built by the load methods fill only
            // slot 0, so slots 1 and 2 may be null.
            Notification notification = adapter.getNotification(context,
                    usageCache.getDataMonthUsage(lastDataUpdated[0]),
                    usageCache.getCallMonthUsage(lastCallUpdated[0]),
                    usageCache.getMessageMonthUsage(lastMsgUpdated[0])
            );
            // An init run still builds the notification for the widget but does not post it. The
            // "notification" preference defaults to on.
            if (prefs.getBoolean("notification", true) && !updateTimer) {
                ServiceHelper.showNotification(context, notification);
            }
            Intent widget = new Intent("demo.galmoori.datausage.action.UPDATE_WIDGET");
            widget.putExtra("noti", notification);
            context.sendBroadcast(widget);

            AppLog.log("start - end " + (System.currentTimeMillis() - current));
            // Clearing init makes the next run reread the "end" preference instead of keeping the
            // value cached before this init run.
            if (updateTimer) {
                init = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        received = true;
    }

    /**
     * Returns the static call cache if it is set. Otherwise it allocates a three-slot array,
     * stores it in the static field and fills slot 0. The value comes from the first call month
     * row whose date equals this month's key from DateUtils.getTime, or is an empty CallUsage when
     * no row matches.
     */
    private CallUsage[] loadCallUsage(Context context) {
        CallUsage[] lastCallUpdated = null;
        if (DataUpdateReceiver.lastCallUpdated != null) {
            AppLog.log(this, "calcu call restored from static");
            lastCallUpdated = DataUpdateReceiver.lastCallUpdated;
        } else {
            DataUpdateReceiver.lastCallUpdated = new CallUsage[3];
            Cursor cursor = context.getContentResolver().query(CallUsageProvider.URI_CALL_MONTH, null, "date = " + DateUtils.getTime(context, Calendar.getInstance(), Calendar.MONTH), null, null);
            if (cursor.moveToPosition(0)) {
                DataUpdateReceiver.lastCallUpdated[0] = new CallUsage(cursor);
                AppLog.log(this, "calcu call restored from db");
            } else {
                DataUpdateReceiver.lastCallUpdated[0] = new CallUsage();
                AppLog.log(this, "calcu call no data");
            }
            cursor.close();
            lastCallUpdated = DataUpdateReceiver.lastCallUpdated;
        }
        return lastCallUpdated;
    }

    /**
     * Follows the same pattern as loadCallUsage, using the message month rows.
     */
    private MessageUsage[] loadMsgUsage(Context context) {
        MessageUsage[] lastMsgUpdated = null;
        if (DataUpdateReceiver.lastMsgUpdated != null) {
            AppLog.log(this, "message restored from static");
            lastMsgUpdated = DataUpdateReceiver.lastMsgUpdated;
        } else {
            DataUpdateReceiver.lastMsgUpdated = new MessageUsage[3];




            Cursor cursor = context.getContentResolver().query(MessageUsageProvider.URI_MSG_MONTH, null, "date = " + DateUtils.getTime(context, Calendar.getInstance(), Calendar.MONTH), null, null);
            if (cursor.moveToPosition(0)) {
                DataUpdateReceiver.lastMsgUpdated[0] = new MessageUsage(cursor);
                AppLog.log(this, "message restored from db");
            } else {
                DataUpdateReceiver.lastMsgUpdated[0] = new MessageUsage();
                AppLog.log(this, "message no data");
            }
            cursor.close();
            lastMsgUpdated = DataUpdateReceiver.lastMsgUpdated;
        }
        return lastMsgUpdated;
    }

    /**
     * Follows the same pattern as loadCallUsage, rebuilding a DataUsageUpdater from the data month
     * row.
     */
    private DataUsageUpdater[] loadDataUsage(Context context) {
        DataUsageUpdater[] lastDataUpdated = null;
        if (DataUpdateReceiver.lastDataUpdated != null) {
            AppLog.log(this, "data restored from static");
            lastDataUpdated = DataUpdateReceiver.lastDataUpdated;
        } else {
            DataUpdateReceiver.lastDataUpdated = new DataUsageUpdater[3];
            Cursor cursor = context.getContentResolver().query(DataUsageProvider.URI_DATA_MONTH, null, "date = " + DateUtils.getTime(context, Calendar.getInstance(), Calendar.MONTH), null, null);
            if (cursor.moveToPosition(0)) {
                DataUpdateReceiver.lastDataUpdated[0] = new DataUsageUpdater(cursor);
                AppLog.log(this, "data restored from db");
            } else {
                DataUpdateReceiver.lastDataUpdated[0] = new DataUsageUpdater();
                AppLog.log(this, "data no data");
            }
            cursor.close();
            lastDataUpdated = DataUpdateReceiver.lastDataUpdated;
        }
        return lastDataUpdated;
    }

    /**
     * Copies call log entries from the last recorded update time up to now into history. It
     * returns null when the copy yields no list, and onReceive then falls back to loadCallUsage.
     */
    private CallUsage[] syncCallLog() {
        long last = dbHelper.getLastUpdateTimeInMillis(CallUsageProvider.URI_CALL_LOG);
        ArrayList<UsageRecord> itemList = dbHelper.copyCallLog(last, System.currentTimeMillis());
        CallUsage[] callUsage = null;
        if (itemList != null) {
            callUsage = dbHelper.updateCallHistory(itemList);

        }

        return callUsage;
    }

    /**
     * Works like syncCallLog for messages. A thrown UnsupportedEncodingException is caught in
     * onReceive and ends that run.
     */
    private MessageUsage[] syncMsgLog() throws UnsupportedEncodingException {
        long last = dbHelper.getLastUpdateTimeInMillis(MessageUsageProvider.URI_MSG_LOG);
        ArrayList<UsageRecord> itemList = dbHelper.copyMsgLog(last, System.currentTimeMillis());
        AppLog.log("msg last update " + last + " resuntl count  " + (itemList != null ? itemList.size() : ""));


        MessageUsage[] msgUsage = null;

        if (itemList != null) {
            msgUsage = dbHelper.updateMsgHistory(itemList);
        }

        return msgUsage;
    }

    /**
     * Returns the month, day and hour updaters in that order, or null when the snapshot reports no
     * change. onReceive relies on index 0 being the month updater.
     */
    private DataUsageUpdater[] updateDataUsage(Context context) {
        DataUsageSnapshot snapshot = new DataUsageSnapshot(context);
        DataUsageUpdater[] dataupdated = null;
        if (snapshot.update()) {
            Log.d("LYK", "update - " + (snapshot.mobileRxDiff + snapshot.mobileTxDiff) + " " + snapshot.totalRxDiff);


            // Each update() call sits inside the log message, so removing these log lines would
            // also drop the writes.
            DataUsageUpdater monthUpdater = new DataUsageUpdater(context, snapshot, Calendar.MONTH);
            Log.d("LYK", "update - month " + monthUpdater.update());

            DataUsageUpdater dayUpdater = new DataUsageUpdater(context, snapshot, Calendar.DATE);
            Log.d("LYK", "update - DAY : " + dayUpdater.update());

            DataUsageUpdater hourUpdater = new DataUsageUpdater(context, snapshot, Calendar.HOUR_OF_DAY);
            Log.d("LYK", "update - HOUR " + hourUpdater.update());


            dataupdated = new DataUsageUpdater[]{monthUpdater, dayUpdater, hourUpdater};

        }
        return dataupdated;
    }
}
