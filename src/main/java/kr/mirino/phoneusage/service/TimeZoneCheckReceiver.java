/*
 * Tracks up to three free-data time windows by the hour. Each broadcast comes from boot, a time
 * change or this receiver's own hourly alarm. It re-arms the alarm, checks the current hour
 * against each stored window, and marks the window started or ended through PrefUtil. A data usage
 * snapshot is taken on a window's start hour, on first entering a window, and on its end hour at
 * minute 0. The snapshot updates month, day and hour totals and broadcasts that the data changed.
 */
package kr.mirino.phoneusage.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telredex.packet.pts.DataFreeTime;

import demo.galmoori.datausage.R;

import java.util.Calendar;

import kr.mirino.phoneusage.AppLog;
import kr.mirino.phoneusage.PrefUtil;
import kr.mirino.phoneusage.datausage.DataUsageSnapshot;
import kr.mirino.phoneusage.datausage.DataUsageUpdater;

public class TimeZoneCheckReceiver extends BroadcastReceiver {

	private boolean dataReady = false;

	@Override
	public void onReceive(Context context, Intent intent) {
		// The alarm is re-armed on every broadcast, including the alarm's own. The same request
		// code with FLAG_UPDATE_CURRENT replaces the previous alarm instead of adding another.
		scheduleHourlyAlarm(context);

		String action = intent.getAction();

		// Boot, clock change and time zone change each set this flag back to false before the
		// slots are checked.
		if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
			PrefUtil.save(context, "pref_bool_data_free_time_start_", false);
		}

		if (Intent.ACTION_TIME_CHANGED.equals(action)) {
			PrefUtil.save(context, "pref_bool_data_free_time_start_", false);
		}

		if (Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
			PrefUtil.save(context, "pref_bool_data_free_time_start_", false);
		}

		Calendar currentCalendar = Calendar.getInstance();
		int currentHour = currentCalendar.get(Calendar.HOUR_OF_DAY);
		int currentMinute = currentCalendar.get(Calendar.MINUTE);

		for (int count = 1; count < 3; count++) {
		}

		for (int count = 1; count < 4; count++) {
			DataFreeTime freeTimeInfo = PrefUtil.loadFreeTimeInfo(context, count);

			if (freeTimeInfo != null) {
				// Hour 24 is stored as midnight, so a window from 22 to 24 becomes 22 to 0 and is
				// then handled by the past-midnight tests.
				if (freeTimeInfo.startTime == 24) {
					freeTimeInfo.startTime = 0;
				}

				if (freeTimeInfo.endTime == 24) {
					freeTimeInfo.endTime = 0;
				}

				boolean isTimeZoneStarted = PrefUtil.isTimeZoneStarted(context, count);
				// In the start hour every run sends an update, and the slot is marked started only
				// the first time.
				if (freeTimeInfo.startTime == currentHour) {
					if (isTimeZoneStarted) {
						sendDataUpdate(context);
					} else {
						sendDataUpdate(context);
						PrefUtil.saveFreemTimeZoneState(context, count, freeTimeInfo.saveMode, true);
					}
				} else {
					// An hour strictly inside the window marks the slot started once. Example:
					// start 1, end 6 at hour 3, or start 22, end 6 (past midnight) at hour 23 or 3.
					if (((freeTimeInfo.startTime < currentHour) && (freeTimeInfo.endTime > currentHour))
							|| ((freeTimeInfo.startTime > freeTimeInfo.endTime) && ((freeTimeInfo.startTime < currentHour) || (freeTimeInfo.endTime > currentHour)))) {
						if (!isTimeZoneStarted) {
							sendDataUpdate(context);
							PrefUtil.saveFreemTimeZoneState(context, count, freeTimeInfo.saveMode, true);
						}
					}
				}

				// In the end hour the slot is marked ended on every run, but an update is sent
				// only by a run at minute 0, such as the alarm one second past the hour.
				if (freeTimeInfo.endTime == currentHour) {
					if (currentMinute == 0) {
						sendDataUpdate(context);
					}

					PrefUtil.saveFreemTimeZoneState(context, count, freeTimeInfo.saveMode, false);
				} else {
					// Both bounds passed or both still ahead means the window is not active, so a
					// started slot is cleared. A window past midnight is not active only between its
					// end and its start.
					boolean bothPassed = ((freeTimeInfo.startTime < currentHour) && (freeTimeInfo.endTime < currentHour));
					boolean bothAhead = ((freeTimeInfo.startTime > currentHour) && (freeTimeInfo.endTime > currentHour));
					boolean pastMidnight = freeTimeInfo.startTime > freeTimeInfo.endTime;
					if (pastMidnight ? ((freeTimeInfo.endTime < currentHour) && (freeTimeInfo.startTime > currentHour)) : (bothPassed || bothAhead)) {
						if (isTimeZoneStarted) {
							PrefUtil.saveFreemTimeZoneState(context, count, freeTimeInfo.saveMode, false);
						}
					}
				}
			}
		}

		dataReady = true;
	}

	/**
	 * Synchronized so overlapping calls on this receiver take snapshots one after another. A
	 * failure is printed and dropped so the slot loop keeps going.
	 */
	private synchronized void sendDataUpdate(Context context) {
		try {
			DataUsageUpdater[] updater = updateDataUsage(context);

			if (updater != null) {
				Intent broadCastIntent = new Intent(DataUpdateReceiver.ACTION_UPDATED);
				context.sendBroadcast(broadCastIntent);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Returns null when the snapshot reports no change, so no broadcast follows. Otherwise the
	 * month, day and hour updaters all apply the same snapshot.
	 */
	private DataUsageUpdater[] updateDataUsage(Context context) {
		DataUsageUpdater[] updaters = null;
		DataUsageSnapshot snapshot = new DataUsageSnapshot(context);
		if (snapshot.update()) {
			AppLog.log("update - " + (snapshot.mobileRxDiff + snapshot.mobileTxDiff) + " " + snapshot.totalRxDiff);
			DataUsageUpdater updaterMonth = new DataUsageUpdater(context, snapshot, Calendar.MONTH);
			boolean monthUpdate = updaterMonth.update();
			AppLog.log("update - month " + monthUpdate);
			DataUsageUpdater updaterDay = new DataUsageUpdater(context, snapshot, Calendar.DATE);
			boolean update = updaterDay.update();
			AppLog.log("update - DAY " + update);

			DataUsageUpdater updaterHour = new DataUsageUpdater(context, snapshot, Calendar.HOUR_OF_DAY);
			update = updaterHour.update();
			AppLog.log("update - HOUR " + update);
			updaters = new DataUsageUpdater[] { updaterMonth, updaterDay, updaterHour };

		}
		return updaters;
	}

	/**
	 * The first alarm is set for one second past the next full hour and then repeats hourly, which
	 * aims each run at minute 0.
	 */
	private void scheduleHourlyAlarm(Context context) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent scheduledIntent = new Intent(context, TimeZoneCheckReceiver.class);
		scheduledIntent.setType(String.valueOf(R.anim.abc_fade_in));
		scheduledIntent.setAction("kr.mirino.phoneusage.ALARM_SET");
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, scheduledIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		long nextHourTime = System.currentTimeMillis() + millisToNextHour();

		long delayPastHour = 1000;
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, nextHourTime + delayPastHour, AlarmManager.INTERVAL_HOUR, pendingIntent);
	}

	/**
	 * Computes the time to the next full hour from minute and second alone. Example at 14:37:20:
	 * 23 minutes and 40 seconds remain, giving 22 × 60000 + 40000 = 1360000 ms, which reaches
	 * 15:00:00.
	 */
	private long millisToNextHour() {
		Calendar calendar = Calendar.getInstance();

		int minute = calendar.get(Calendar.MINUTE);
		int second = calendar.get(Calendar.SECOND);

		int untilMinute = 60 - minute;
		int untilSecond = 60 - second;

		if (untilSecond > 0) {
			return (untilMinute - 1) * 60 * 1000 + untilSecond * 1000;
		} else {
			return untilMinute * 60 * 1000 + untilSecond * 1000;
		}

	}
}
