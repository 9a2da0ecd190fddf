/*
 * Builds UsageEntry values for this billing month's data, call and message use. Each combines a
 * given or provider-read usage value with the plan's limit from PlanAdapter. Entries are kept in a
 * static map keyed by kind and shared by every instance; passing a usage always rebuilds the
 * entry. readMonth queries the row whose date equals DateUtils' month key.
 */
package kr.mirino.phoneusage;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import demo.galmoori.datausage.R;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import kr.mirino.phoneusage.callusage.CallUsage;
import kr.mirino.phoneusage.callusage.CallUsageProvider;
import kr.mirino.phoneusage.datausage.DataUsageProvider;
import kr.mirino.phoneusage.datausage.DataUsageUpdater;
import kr.mirino.phoneusage.msgusage.MessageUsage;
import kr.mirino.phoneusage.msgusage.MessageUsageProvider;
import kr.mirino.phoneusage.planadapter.GeneticPlanAdapter;
import kr.mirino.phoneusage.planadapter.PlanAdapter;

/**
 * This billing month's usage of each kind against the plan. The entries are static: one asked for
 * with a null usage is the last one made, else the provider's month row; clear() drops them.
 */
public class UsageCache {
	/**
	 * Static and locked on itself, so entries outlive the short-lived instances that getInstance
	 * returns.
	 */
	private static final HashMap<String, UsageEntry> entries = new HashMap<String, UsageEntry>();
	private final Context context;

	private UsageCache(Context context) {
		// Holding the application context stops this object from keeping an activity alive.
		this.context = context.getApplicationContext();
	}

	public static UsageCache getInstance(Context context) {
		// A new instance on every call; only the static map is shared.
		return new UsageCache(context);
	}

	public static void clear() {
		synchronized (entries) {
			entries.clear();
		}
	}

	public UsageEntry getDataMonthUsage(DataUsageUpdater usage) {
		UsageEntry e = cached("data");
		if (usage == null && e != null) {
			return e;
		}
		long value = usage != null ? usage.value : readMonth(DataUsageProvider.URI_DATA_MONTH);
		GeneticPlanAdapter plan = PlanAdapter.getAdapter(context);
		// The plan's data is in MB, so 2048 becomes 2147483648 bytes, computed as a long.
		// UNLIMITED maps to -1.
		long limit = plan.data == GeneticPlanAdapter.UNLIMITED ? -1 : plan.data * 1048576L;
		// Unit id 0 means no unit text, and usedString is then replaced with the MB/GB split.
		e = new UsageEntry(context, value, limit, 0);
		e.usedString = splitBytes(value);
		return keep("data", e);
	}

	public UsageEntry getCallMonthUsage(CallUsage usage) {
		UsageEntry e = cached("call");
		if (usage == null && e != null) {
			return e;
		}
		long value = usage != null ? usage.value : readMonth(CallUsageProvider.URI_CALL_MONTH);
		int limit = PlanAdapter.getAdapter(context).call;
		// seconds are counted in started minutes
		e = new UsageEntry(context, (value + 59) / 60, limit == GeneticPlanAdapter.UNLIMITED ? -1 : limit, R.string.unit_call_min);
		return keep("call", e);
	}

	public UsageEntry getMessageMonthUsage(MessageUsage usage) {
		UsageEntry e = cached("msg");
		if (usage == null && e != null) {
			return e;
		}
		long value = usage != null ? usage.value : readMonth(MessageUsageProvider.URI_MSG_MONTH);
		int limit = PlanAdapter.getAdapter(context).message;
		e = new UsageEntry(context, value, limit == GeneticPlanAdapter.UNLIMITED ? -1 : limit, R.string.unit_msg_count);
		return keep("msg", e);
	}

	/** WiBro's use this month (the month row's "wibro" column), which no plan limits. */
	public UsageEntry getWibroMonthUsage() {
		// Not kept in the map, so every call reads the provider again.
		long value = readMonth(DataUsageProvider.URI_DATA_MONTH, "wibro");
		UsageEntry e = new UsageEntry(context, value, -1, 0);
		e.usedString = splitBytes(value);
		return e;
	}

	private UsageEntry cached(String kind) {
		synchronized (entries) {
			return entries.get(kind);
		}
	}

	private UsageEntry keep(String kind, UsageEntry e) {
		synchronized (entries) {
			entries.put(kind, e);
		}
		return e;
	}

	private long readMonth(Uri uri) {
		return readMonth(uri, "value");
	}

	private long readMonth(Uri uri, String column) {
		long date = DateUtils.getTime(context, Calendar.getInstance(), Calendar.MONTH);
		// No matching row, or a null cursor, leaves the value at 0.
		Cursor c = context.getContentResolver().query(uri, new String[]{column}, "date = ?", new String[]{String.valueOf(date)}, null);
		long value = 0;
		if (c != null) {
			if (c.moveToFirst()) {
				value = c.getLong(0);
			}
			c.close();
		}
		return value;
	}

	static String[] splitBytes(long bytes) {
		// From 1 GiB upward this shows GB with two decimals, otherwise MB with one: 1610612736
		// bytes gives "1.50" GB and 5242880 gives "5.0" MB.
		if (bytes >= 1024L * 1048576L) {
			return new String[]{String.format(Locale.US, "%.2f", bytes / (1024.0 * 1048576)), "GB"};
		}
		return new String[]{String.format(Locale.US, "%.1f", bytes / 1048576.0), "MB"};
	}

	public static String formatBytes(long bytes) {
		String[] s = splitBytes(bytes);
		// The parts are joined without a space, as in "1.50GB".
		return s[0] + s[1];
	}

	/** One kind's usage this billing month; limit -1 means unlimited. */
	public static class UsageEntry {
		public String[] usedString;
		public long date;
		public float percent;
		final long used;
		final long limit;
		final String unlimited;
		final String unit;

		UsageEntry(Context ctx, long used, long limit, int unitId) {
			// date is the month key at construction time, which DateUtils.getMonthString formats.
			this.date = DateUtils.getTime(ctx, Calendar.getInstance(), Calendar.MONTH);
			this.used = used;
			this.limit = limit;
			this.unlimited = ctx.getString(R.string.ue_unlimited);
			this.unit = unitId == 0 ? null : ctx.getString(unitId);
			this.usedString = new String[]{String.valueOf(used), unit};
			// Unlimited (-1) gives 0, and a zero limit with any use gives 1. Otherwise the ratio
			// is capped at 1: 300 of 200 gives 1, and 50 of 200 gives 0.25.
			this.percent = limit <= 0 ? (limit == 0 && used > 0 ? 1f : 0f) : Math.min(1f, used / (float) limit);
		}

		public String getUsedString() {
			return usedString[0] + usedString[1];
		}

		public String getLeftString() {
			if (limit < 0) {
				return unlimited;
			}
			long left = Math.max(0, limit - used);
			// Data has no unit, so it goes through formatBytes; counts take their unit text. Use
			// over the limit shows zero left.
			return unit == null ? formatBytes(left) : left + unit;
		}
	}
}
