/*
 * The class has two uses. The Cursor constructor reads a stored row's date and value. The
 * three-argument constructor prepares update, which picks the table from field, gets the period
 * key from DateUtils.getTime and adds the snapshot's mobile bytes through UsageProvider.addValue.
 * snapshot.update must run first so that its differences are current.
 */
package kr.mirino.phoneusage.datausage;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.Calendar;

import kr.mirino.phoneusage.DateUtils;
import kr.mirino.phoneusage.history.UsageProvider;

/**
 * Mobile data usage (bytes) of one period: the month, day or hour row that a snapshot's diff is
 * added to, or a row read back from the provider.
 */
public class DataUsageUpdater {
	private Context context;
	private DataUsageSnapshot snapshot;
	private int field;
	public long date;
	public long value;

	public DataUsageUpdater() {
	}

	public DataUsageUpdater(Cursor cursor) {
		date = cursor.getLong(cursor.getColumnIndexOrThrow("date"));
		value = cursor.getLong(cursor.getColumnIndexOrThrow("value"));
	}

	public DataUsageUpdater(Context context, DataUsageSnapshot snapshot, int field) {
		this.context = context;
		this.snapshot = snapshot;
		this.field = field;
	}

	/** Adds the snapshot's mobile bytes to the row of the current period. */
	public boolean update() {
		// Calendar.MONTH picks the month table and HOUR_OF_DAY the hour table. Any other field,
		// such as DAY_OF_MONTH, picks the day table.
		Uri uri = field == Calendar.MONTH ? DataUsageProvider.URI_DATA_MONTH
				: field == Calendar.HOUR_OF_DAY ? DataUsageProvider.URI_DATA_HOUR : DataUsageProvider.URI_DATA_DAY;
		date = DateUtils.getTime(context, Calendar.getInstance(), field);
		// Received plus sent bytes are added; for example, 1200 + 300 adds 1500. value keeps
		// whatever addValue returns for the row.
		value = UsageProvider.addValue(context.getContentResolver(), uri, date, "value", snapshot.mobileRxDiff + snapshot.mobileTxDiff);
		return true;
	}
}
