/*
 * Computes period start times in millis for hour, day and billing-month keys. A billing month
 * begins on the reset day stored in the default preferences, clamped to the month's length.
 * getTime is the base that getNextMonthTime and UsageCache build on, and all texts use fixed
 * US-locale patterns.
 */
package kr.mirino.phoneusage;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Period keys and date texts. A period key is the start of the period in millis: the hour, the
 * day, or the billing month, which starts on the plan's reset day.
 */
public class DateUtils {

	public static String getReadableTime(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(millis);
	}

	/** The billing month of the entry, e.g. "2024.03.15 ~ 2024.04.14". */
	public static String getMonthString(UsageCache.UsageEntry entry) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy.MM.dd", Locale.US);
		Calendar end = Calendar.getInstance();
		end.setTimeInMillis(entry.date);
		// One month on, less one day, gives the last day of the period: 2024.03.15 gives
		// 2024.04.14.
		end.add(Calendar.MONTH, 1);
		end.add(Calendar.DATE, -1);
		return f.format(entry.date) + " ~ " + f.format(end.getTime());
	}

	/** Start of the period of {@code field} (MONTH, DATE or HOUR_OF_DAY) that holds cal. */
	public static long getTime(Context context, Calendar cal, int field) {
		// Works on a clone so the caller's Calendar is left unchanged.
		Calendar c = (Calendar) cal.clone();
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		if (field == Calendar.HOUR_OF_DAY) {
			return c.getTimeInMillis();
		}
		c.set(Calendar.HOUR_OF_DAY, 0);
		if (field == Calendar.MONTH) {
			int resetDay = getResetDay(context);
			// Days before this month's reset day belong to the period that began last month. For
			// example, with reset day 15, March 10 moves to February 15.
			if (c.get(Calendar.DAY_OF_MONTH) < Math.min(resetDay, c.getActualMaximum(Calendar.DAY_OF_MONTH))) {
				c.set(Calendar.DAY_OF_MONTH, 1);
				c.add(Calendar.MONTH, -1);
			}
			// The reset day is clamped to the month's length, so reset day 31 in February gives
			// the 28th or 29th.
			c.set(Calendar.DAY_OF_MONTH, Math.min(resetDay, c.getActualMaximum(Calendar.DAY_OF_MONTH)));
		}
		return c.getTimeInMillis();
	}

	/** Start of the billing month after the one that holds cal. */
	public static long getNextMonthTime(Context context, Calendar cal) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(getTime(context, cal, Calendar.MONTH));
		// Stepping from day 1 lets the new month's length decide the clamp. With reset day 31, a
		// period starting January 31 is followed by one starting on February 28 or 29.
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.add(Calendar.MONTH, 1);
		c.set(Calendar.DAY_OF_MONTH, Math.min(getResetDay(context), c.getActualMaximum(Calendar.DAY_OF_MONTH)));
		return c.getTimeInMillis();
	}

	static int getResetDay(Context context) {
		try {
			// A stored value below 1 becomes 1, and a read failure, such as a non-int value under
			// the key, also gives 1.
			return Math.max(1, AppLog.getSharedPreferences(context).getInt("reset_date", 1));
		} catch (Exception e) {
			return 1;
		}
	}

	/** Days between two "yyyy-MM-dd" dates. */
	public static Long doDiffOfDate(String date1, String date2) {
		try {
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
			long diff = f.parse(date2).getTime() - f.parse(date1).getTime();
			// Dividing as a double and rounding absorbs a daylight-saving shift, so 23 or 25 hours
			// count as one day. Unparsable input gives 0.
			return Math.round(diff / (24 * 60 * 60 * 1000.0));
		} catch (Exception e) {
			return 0L;
		}
	}
}
