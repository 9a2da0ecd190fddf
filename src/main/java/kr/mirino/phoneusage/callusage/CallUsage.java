/*
 * Holds one row of the call tables. The Cursor constructor reads the "date" and "value" columns
 * and throws if the cursor lacks either one.
 */
package kr.mirino.phoneusage.callusage;

import android.database.Cursor;

/**
 * Outgoing call seconds of one period row (month or day).
 */
public class CallUsage {
	public long date;
	public long value;

	public CallUsage() {
	}

	public CallUsage(Cursor cursor) {
		date = cursor.getLong(cursor.getColumnIndexOrThrow("date"));
		value = cursor.getLong(cursor.getColumnIndexOrThrow("value"));
	}
}
