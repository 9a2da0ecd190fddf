/*
 * Exercises the usage core against UsageCache, which is cleared before each test. It covers CSV
 * export of a month's data usage, a text download delivered through a Handler callback, the
 * billing-period start derived from the reset day, typed preference defaults, and how an unlimited
 * plan reports its allowances. Usage goes in through UsageUpdater and is read back through the
 * cache or the plan adapter's info view. Carrier, plan and reset day are written straight into
 * AppLog's shared preferences.
 */
package kr.mirino.phoneusage;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import demo.galmoori.datausage.R;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kr.mirino.phoneusage.datausage.DataUsageProvider;
import kr.mirino.phoneusage.planadapter.GeneticPlanAdapter;
import kr.mirino.phoneusage.planadapter.KT_UNLIMITED;
import kr.mirino.phoneusage.planadapter.PlanAdapter;

@RunWith(RobolectricTestRunner.class)
public class UsageEngineTest {
	Application ctx;

	@Before
	public void setUp() {
		ctx = RuntimeEnvironment.getApplication();
		// Clears the cache so an entry filled by one test cannot show up in the next.
		UsageCache.clear();
	}

	/**
	 * The start of the current billing period by month, used as the key the usage rows are stored
	 * under.
	 */
	long month() {
		return DateUtils.getTime(ctx, Calendar.getInstance(), Calendar.MONTH);
	}

	@Test
	public void csvExportWritesTheTable() throws Exception {
		UsageUpdater.updateDataUsage(ctx, DataUsageProvider.URI_DATA_MONTH, month(), 7);
		// Expects exactly one row written, since only this month was recorded; the file goes to
		// the external storage root as data_month.csv.
		assertEquals(1, UsageCsvExporter.flush(ctx, DataUsageProvider.URI_DATA_MONTH));
		String csv = new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "data_month.csv").toPath()), "UTF-8");
		// The value column is in bytes: 7 given to updateDataUsage appears as 7 × 1048576 =
		// 7340032 in the row keyed by month().
		assertTrue(csv, csv.contains("date,value,") && csv.contains("," + month() + "," + 7 * 1048576 + ","));
	}

	@Test
	public void textDownloadTaskDeliversText() throws Exception {
		standin.StandInServer.start();
		final Object[] result = {null};
		new TextDownloadTask("http://app.example:910/sample/sample_info").execute(new Handler.Callback() {
			public boolean handleMessage(android.os.Message msg) {
				result[0] = msg.obj;
				return true;
			}
		});
		// Sleeps before idling, so the background download has time to post its message before the
		// main looper runs it.
		for (int i = 0; i < 500 && result[0] == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(String.valueOf(result[0]), ((String) result[0]).split(",").length > 19);
	}

	@Test
	public void periodStartsOnResetDay() {
		AppLog.getSharedPreferences(ctx).edit().putInt("reset_date", 15).commit();
		// With reset day 15, 10 March at 10:25 is before the 15th, so the period began 15
		// February. 15 March 00:25 is on the reset day and starts that day. 2 January rolls back
		// across the year to 15 December 2023.
		assertEquals(at(2024, 2, 15, 0), DateUtils.getTime(ctx, cal(2024, 3, 10, 10), Calendar.MONTH));
		assertEquals(at(2024, 3, 15, 0), DateUtils.getTime(ctx, cal(2024, 3, 15, 0), Calendar.MONTH));
		assertEquals(at(2023, 12, 15, 0), DateUtils.getTime(ctx, cal(2024, 1, 2, 0), Calendar.MONTH));
		// DATE truncates to midnight and HOUR_OF_DAY to the whole hour, dropping the 25 minutes
		// that cal adds.
		assertEquals(at(2024, 3, 10, 0), DateUtils.getTime(ctx, cal(2024, 3, 10, 10), Calendar.DATE));
		assertEquals(at(2024, 3, 10, 10), DateUtils.getTime(ctx, cal(2024, 3, 10, 10), Calendar.HOUR_OF_DAY));
		// a reset day past the month's end starts on its last day
		AppLog.getSharedPreferences(ctx).edit().putInt("reset_date", 31).commit();
		// With reset day 31, 5 March falls in a period that began on February's last day, the 29th
		// in leap year 2024. 31 March at 01:25 starts its own period that midnight.
		assertEquals(at(2024, 2, 29, 0), DateUtils.getTime(ctx, cal(2024, 3, 5, 0), Calendar.MONTH));
		assertEquals(at(2024, 3, 31, 0), DateUtils.getTime(ctx, cal(2024, 3, 31, 1), Calendar.MONTH));
	}

	static Calendar cal(int y, int m, int d, int h) {
		// Months are 1-based here and shifted for GregorianCalendar. The extra 25 minutes make
		// every case check truncation rather than an already aligned time.
		Calendar c = new GregorianCalendar(y, m - 1, d, h, 0);
		c.add(Calendar.MINUTE, 25);
		return c;
	}

	static long at(int y, int m, int d, int h) {
		return new GregorianCalendar(y, m - 1, d, h, 0).getTimeInMillis();
	}

	@Test
	public void preferenceDefaultsAreTyped() {
		// Each default's type matches its key: booleans, a long 0, and null for the user id and
		// update date. Only the charge-locker flag defaults to true.
		assertEquals(Boolean.FALSE, PrefUtil.load(ctx, "pref_bool_wifi_state_changed"));
		assertEquals(Boolean.FALSE, PrefUtil.load(ctx, "pref_key_boolean_android_6_0_permission_progress"));
		assertEquals(Boolean.TRUE, PrefUtil.load(ctx, "pref_key_bool_use_charge_locker"));
		assertEquals(0L, PrefUtil.load(ctx, "pref_key_long_last_unlock_time"));
		assertNull(PrefUtil.load(ctx, "pref_str_user_id"));
		assertNull(PrefUtil.load(ctx, "pref_update_date"));
	}

	@Test
	public void unlimitedAllowancesHaveNoLimit() {
		// With no carrier saved, the adapter reports data and messages as UNLIMITED.
		GeneticPlanAdapter none = PlanAdapter.getAdapter(ctx);
		assertEquals(GeneticPlanAdapter.UNLIMITED, none.data);
		assertEquals(GeneticPlanAdapter.UNLIMITED, none.message);

		AppLog.getSharedPreferences(ctx).edit().putString("carrier", "kt").putInt("plan", KT_UNLIMITED.SOON_DATA16).commit();
		// 500 call units on a plan with unlimited calls still give 0 percent used and the
		// unlimited label.
		UsageUpdater.updateCallMonthUsage(ctx, month(), 500);
		UsageCache.UsageEntry call = UsageCache.getInstance(ctx).getCallMonthUsage(null);
		assertEquals(0f, call.percent, 0f);
		assertEquals("무제한", call.getLeftString());
		View info = PlanAdapter.getAdapter(ctx).getPlanInfo(ctx);
		String content = ((TextView) info.findViewById(R.id.content)).getText().toString();
		// The plan info text must open with 1.60GB of data and unlimited calls and messages for
		// SOON_DATA16.
		assertTrue(content, content.startsWith("데이터 1.60GB · 통화 무제한 · 문자 무제한"));
	}
}
