/*
 * Runs the usage receivers and PhoneUsageService end to end under Robolectric. SystemStore serves
 * call and message rows from the static lists, and ShadowTrafficStats sets mobile byte counts.
 * Each test fires a broadcast or creates the service, idles the main looper, then reads the app's
 * usage providers, sent broadcasts, notifications, alarms and prefs. setUp resets the receiver's
 * static fields, the cache and the plan prefs so tests don't see each other's state. tearDown puts
 * back the default time zone that two tests change.
 */
package kr.mirino.phoneusage.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTrafficStats;

import kr.mirino.phoneusage.AppLog;
import kr.mirino.phoneusage.DateUtils;
import kr.mirino.phoneusage.PrefUtil;
import kr.mirino.phoneusage.UsageCache;
import kr.mirino.phoneusage.callusage.CallUsageProvider;
import kr.mirino.phoneusage.datausage.DataUsageProvider;
import kr.mirino.phoneusage.datausage.DataUsageSnapshot;
import kr.mirino.phoneusage.msgusage.MessageUsageProvider;

@RunWith(RobolectricTestRunner.class)
public class UsageReceiversTest {
	/**
	 * Static so the SystemStore instances that Robolectric builds can read them; each row is an
	 * Object[] in the column order query picks, with the date at index 1 as a Long, and setUp
	 * empties both lists.
	 */
	static final List<Object[]> calls = new ArrayList<>(), sms = new ArrayList<>();
	Application ctx;
	/**
	 * Read when the test instance is built, before any test calls TimeZone.setDefault, so tearDown
	 * can restore it.
	 */
	TimeZone zone = TimeZone.getDefault();

	/** The host's call log (number, date, duration, type) and SMS store (address, date, type, body). */
	public static class SystemStore extends ContentProvider {
		public boolean onCreate() { return true; }
		/**
		 * Ignores projection, selection and sort and filters on selectionArgs alone, which must
		 * hold two longs: a row is returned when args[0] < date <= args[1], so a row dated exactly
		 * args[0] is left out and one at args[1] is kept.
		 */
		public Cursor query(Uri uri, String[] p, String sel, String[] args, String sort) {
			// The authority given at registration picks both the columns and the list, so call
			// rows and message rows never mix.
			String[] cols = uri.getAuthority().equals("call_log") ? new String[]{"number", "date", "duration", "type"} : new String[]{"address", "date", "type", "body"};
			MatrixCursor c = new MatrixCursor(cols);
			for (Object[] row : uri.getAuthority().equals("call_log") ? calls : sms) {
				long d = (Long) row[1];
				if (d > Long.parseLong(args[0]) && d <= Long.parseLong(args[1])) c.addRow(row);
			}
			return c;
		}
		public String getType(Uri uri) { return null; }
		/**
		 * Writes are refused: insert gives null, and delete and update report zero rows.
		 */
		public Uri insert(Uri uri, ContentValues v) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	@Before
	public void setUp() {
		ctx = RuntimeEnvironment.getApplication();
		calls.clear();
		sms.clear();
		// The same class is registered under both authorities; query tells the two apart by
		// uri.getAuthority().
		Robolectric.buildContentProvider(SystemStore.class).create("call_log");
		Robolectric.buildContentProvider(SystemStore.class).create("sms");
		// These fields are static and would carry over from an earlier test in the same JVM, so
		// they are nulled before every test.
		DataUpdateReceiver.init = null;
		DataUpdateReceiver.lastDataUpdated = null;
		DataUpdateReceiver.lastCallUpdated = null;
		DataUpdateReceiver.lastMsgUpdated = null;
		UsageCache.clear();
		// Every notification text is checked against this plan of 100 for data, calls and
		// messages; runsBeforeSetupOrWithNothingNewRecordNothing removes "end" to get the setup
		// notice instead of usage.
		AppLog.getSharedPreferences(ctx).edit().putString("carrier", "custom").putInt("plan_data", 100)
				.putInt("plan_call", 100).putInt("plan_message", 100).putInt("reset_date", 1).putLong("end", 1L).commit();
		// Marks today's update check as done; updateCheckPostsNoticeOnceADay clears this key to
		// make the check run.
		PrefUtil.save(ctx, "pref_update_date", today());
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(zone);
	}

	static String today() {
		// Formats in the current default zone, so it follows a TimeZone.setDefault made by the
		// test.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	/** Takes the first snapshot, then lets the phone use mb megabytes of mobile data. */
	void useMobileData(int mb) {
		// Takes the snapshot at 5000 received bytes and none sent; raising rx afterwards makes the
		// use exactly mb MiB, e.g. mb 3 sets 5000 + 3145728 = 3150728. mb * 1048576 is int
		// arithmetic, so mb must stay below 2048.
		ShadowTrafficStats.setMobileRxBytes(5000);
		ShadowTrafficStats.setMobileTxBytes(0);
		new DataUsageSnapshot(ctx).update();
		ShadowTrafficStats.setMobileRxBytes(5000 + mb * 1048576);
	}

	long row(Uri uri, int field) {
		// Reads the provider row keyed by the start of the current period for field (MONTH, DATE
		// or HOUR_OF_DAY) as DateUtils.getTime computes it, and returns -1 when there is no row so
		// a test can assert that nothing was recorded.
		Cursor c = ctx.getContentResolver().query(uri, null, "date = ?", new String[]{"" + DateUtils.getTime(ctx, Calendar.getInstance(), field)}, null);
		long v = c.moveToFirst() ? c.getLong(c.getColumnIndex("value")) : -1;
		c.close();
		return v;
	}

	int count(String action) {
		int n = 0;
		// The shadow keeps every broadcast sent since the test began, so this is a running total
		// and callers compare two counts.
		for (Intent i : shadowOf(ctx).getBroadcastIntents()) if (action.equals(i.getAction())) n++;
		return n;
	}

	@Test
	public void requestUpdateRecordsDataCallsMessagesAndPostsUsage() {
		// All rows fall within the last second; only the type 2 call and the type 2 message are
		// expected to count, so the month call row is 125 seconds, not 425, and the day message
		// row is 1.
		long now = System.currentTimeMillis();
		calls.add(new Object[]{"01012345678", now - 1000, 125L, 2});
		calls.add(new Object[]{"01099998888", now - 900, 300L, 1});
		sms.add(new Object[]{"01012345678", now - 800, 2, "안녕"});
		sms.add(new Object[]{"01012345678", now - 700, 1, "네"});
		useMobileData(3);

		ctx.sendBroadcast(new Intent(DataUpdateReceiver.ACTION_REQUEST_UPDATE));
		// Idling delivers the broadcast and runs what the receivers post to the main looper before
		// the providers are read.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(3 * 1048576L, row(DataUsageProvider.URI_DATA_MONTH, Calendar.MONTH));
		assertEquals(3 * 1048576L, row(DataUsageProvider.URI_DATA_HOUR, Calendar.HOUR_OF_DAY));
		assertEquals(125L, row(CallUsageProvider.URI_CALL_MONTH, Calendar.MONTH));
		assertEquals(1L, row(MessageUsageProvider.URI_MSG_DAY, Calendar.DATE));
		assertTrue(count(DataUpdateReceiver.ACTION_UPDATED) > 0);
		String text = shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(ServiceHelper.NOTI_USAGE).extras.getCharSequence("android.text").toString();
		// Against the plan of 100: 3 MiB used leaves 97.0MB, 125 seconds of calling is taken as 3
		// minutes leaving 97분, and one sent message leaves 99건.
		assertTrue(text, text.contains("97.0MB") && text.contains("97분") && text.contains("99건"));
	}

	@Test
	public void serviceStartAndScreenOffUpdateUsage() {
		useMobileData(1);
		Robolectric.buildService(PhoneUsageService.class).create();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1048576L, row(DataUsageProvider.URI_DATA_DAY, Calendar.DATE));
		// Use is now 3 MiB past the snapshot; the day row must read 3 MiB, not 1 + 3, so each run
		// stores the total rather than adding to it.
		ShadowTrafficStats.setMobileRxBytes(5000 + 3 * 1048576);
		ctx.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3 * 1048576L, row(DataUsageProvider.URI_DATA_DAY, Calendar.DATE));
	}

	@Test
	public void connectivityChangeSavesFlagAndRecomputesData() {
		useMobileData(1);
		ctx.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue((Boolean) PrefUtil.load(ctx, "pref_bool_wifi_to_data"));
		assertEquals(1048576L, row(DataUsageProvider.URI_DATA_MONTH, Calendar.MONTH));
	}

	@Test
	public void bootStartsFreeTimeSlotAndArmsHourlyAlarm() {
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		// Slot 1 starts at the current hour and ends three hours later, wrapping past midnight,
		// e.g. hour 22 gives an end of 1.
		ctx.getSharedPreferences("phoneusage_pref", 0).edit().putInt("pref_int_free_time_start_1", hour)
				.putInt("pref_int_free_time_end_1", (hour + 3) % 24).commit();
		useMobileData(1);
		ctx.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(PrefUtil.isTimeZoneStarted(ctx, 1));
		assertEquals(1048576L, row(DataUsageProvider.URI_DATA_HOUR, Calendar.HOUR_OF_DAY));
		assertNotNull(shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
	}

	// at local 12:xx a slot 22-6 has not begun, and one 8-3 runs past midnight
	@Test
	public void freeTimeSlotsPastMidnight() {
		int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		// Picks a fixed offset that puts local time at 12:xx, e.g. utcHour 3 gives (12 - 3 + 36) %
		// 24 - 12 = 9, so UTC+9, and utcHour 20 gives -8; the +36 keeps the remainder positive and
		// the offset stays within -12..+11 hours.
		TimeZone.setDefault(new SimpleTimeZone(((12 - utcHour + 36) % 24 - 12) * 3600000, "T"));
		ctx.getSharedPreferences("phoneusage_pref", 0).edit().putInt("pref_int_free_time_start_1", 22).putInt("pref_int_free_time_end_1", 6)
				.putInt("pref_int_free_time_start_2", 8).putInt("pref_int_free_time_end_2", 3).commit();
		for (int run = 0; run < 2; run++) { // a started slot is checked again at the next run
			ctx.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(PrefUtil.isTimeZoneStarted(ctx, 1));
			assertTrue(PrefUtil.isTimeZoneStarted(ctx, 2));
		}
	}

	@Test
	public void updateCheckPostsNoticeOnceADay() throws Exception {
		standin.StandInServer.start();
		// local time 19:xx, inside the notice hours
		int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		// The same formula aimed at 19:xx, e.g. utcHour 3 gives (19 - 3 + 36) % 24 - 12 = -8, so
		// local 19:xx.
		TimeZone.setDefault(new SimpleTimeZone(((19 - utcHour + 36) % 24 - 12) * 3600000, "T"));
		PrefUtil.save(ctx, "pref_update_date", null);
		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

		ctx.sendBroadcast(new Intent(DataUpdateReceiver.ACTION_REQUEST_UPDATE));
		shadowOf(Looper.getMainLooper()).idle();
		// The notice with id 200 may arrive after the idle, so this polls every 20 ms for up to
		// 500 tries, about 10 seconds.
		for (int i = 0; i < 500 && shadowOf(nm).getNotification(200) == null; i++) Thread.sleep(20);

		assertNotNull(shadowOf(nm).getNotification(200));
		assertEquals(today(), PrefUtil.load(ctx, "pref_update_date"));
	}

	@Test
	public void runsBeforeSetupOrWithNothingNewRecordNothing() throws Exception {
		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		// setupNotificationShown is private and static; reflection resets it so the setup notice
		// can be posted even if an earlier test already showed it.
		java.lang.reflect.Field shown = DataUpdateReceiver.class.getDeclaredField("setupNotificationShown");
		shown.setAccessible(true);
		shown.set(null, false);
		// With "end" gone the app counts as not set up: the run posts the setup notice, whose tap
		// opens FragmentSupportActivity, and records no data, so the month row reads -1.
		AppLog.getSharedPreferences(ctx).edit().remove("end").commit();
		useMobileData(1);
		ctx.sendBroadcast(new Intent(DataUpdateReceiver.ACTION_REQUEST_UPDATE));
		shadowOf(Looper.getMainLooper()).idle();
		Intent tap = shadowOf(shadowOf(nm).getNotification(ServiceHelper.NOTI_SETUP).contentIntent).getSavedIntent();
		assertEquals("kr.mirino.phoneusage.activity.FragmentSupportActivity", tap.getComponent().getClassName());
		assertEquals(-1L, row(DataUsageProvider.URI_DATA_MONTH, Calendar.MONTH));

		// set up, then two runs: the second finds no new data, calls or messages
		AppLog.getSharedPreferences(ctx).edit().putLong("end", 1L).commit();
		DataUpdateReceiver.init = null;
		// Seeds the month call row with 10, which the notice is expected to show as 90분 left of
		// 100.
		kr.mirino.phoneusage.UsageUpdater.updateCallMonthUsage(ctx, DateUtils.getTime(ctx, Calendar.getInstance(), Calendar.MONTH), 10);
		ctx.sendBroadcast(new Intent(DataUpdateReceiver.ACTION_REQUEST_UPDATE));
		shadowOf(Looper.getMainLooper()).idle();
		// Taken after the first run; the second run has no new bytes, calls or messages and must
		// send no further ACTION_UPDATED.
		int updates = count(DataUpdateReceiver.ACTION_UPDATED);
		ctx.sendBroadcast(new Intent(DataUpdateReceiver.ACTION_REQUEST_UPDATE));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(updates, count(DataUpdateReceiver.ACTION_UPDATED));
		String text = shadowOf(nm).getNotification(ServiceHelper.NOTI_USAGE).extras.getCharSequence("android.text").toString();
		// 99.0MB is the 1 MiB used against the plan of 100.
		assertTrue(text, text.contains("99.0MB") && text.contains("90분"));
	}
}
