/*
 * Holds one row's "date" and "value" columns; the Cursor constructor throws
 * IllegalArgumentException if either column is missing, and the empty one leaves both 0.
 */
package kr.mirino.phoneusage.msgusage;

import android.database.Cursor;

/**
 * Sent message count (MMS weighted by the plan) of one period row (month or day).
 */
public class MessageUsage {
	public long date;
	public long value;

	public MessageUsage() {
	}

	public MessageUsage(Cursor cursor) {
		date = cursor.getLong(cursor.getColumnIndexOrThrow("date"));
		value = cursor.getLong(cursor.getColumnIndexOrThrow("value"));
	}
}
