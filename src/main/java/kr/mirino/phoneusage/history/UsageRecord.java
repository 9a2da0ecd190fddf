/*
 * Holds one copied call or message and turns it into a row for the usage logs; the two-digit type
 * code lets HistoryAdapter choose both the amount to count and whether to count it.
 */
package kr.mirino.phoneusage.history;

import android.content.ContentValues;

/**
 * One call or message. The type's first digit is the kind (1 call, 2 SMS, 3 MMS), the second
 * the direction (1 received, 2 sent, 3 missed call). value is seconds for calls, bytes or 1 for
 * messages.
 */
public class UsageRecord {
	public int type;
	public String number;
	public long date;
	public long value;

	public UsageRecord(int type, String number, long date, long value) {
		this.type = type;
		this.number = number;
		this.date = date;
		this.value = value;
	}

	public boolean isSent() {
		// The direction digit alone decides: 12, 22 and 32 are sent, while received ones and 13
		// missed calls are not.
		return type % 10 == 2;
	}

	/** A log row for the call or message log. */
	public ContentValues getContentValuesForSMS() {
		ContentValues v = new ContentValues();
		v.put("date", date);
		v.put("type", type);
		v.put("number", number);
		v.put("value", value);
		return v;
	}
}
