/*
 * Moves new call and message events from the system call log and SMS/MMS stores into the app's
 * usage providers, then reports the current month and day totals. A sync run calls
 * getLastUpdateTimeInMillis on a log table to find where it stopped, copyCallLog or copyMsgLog for
 * events after that time, and then updateCallHistory or updateMsgHistory with the result. Those
 * bulk-insert every record into the log and, for sent records only, add an amount to the month and
 * day rows through UsageProvider.addValue. Finally they read back the rows for the present time.
 */
package kr.mirino.phoneusage.history;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.Telephony;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;

import kr.mirino.phoneusage.DateUtils;
import kr.mirino.phoneusage.callusage.CallUsage;
import kr.mirino.phoneusage.callusage.CallUsageProvider;
import kr.mirino.phoneusage.msgusage.MessageUsage;
import kr.mirino.phoneusage.msgusage.MessageUsageProvider;
import kr.mirino.phoneusage.planadapter.PlanAdapter;

/**
 * Copies new calls and messages from the system stores into the usage logs and adds the sent
 * ones to their day and billing month rows.
 */
public class HistoryAdapter {
	/**
	 * Used only for resolver and resource access; HistoryManager passes the application context.
	 */
	private final Context context;

	HistoryAdapter(Context context) {
		this.context = context;
	}

	/** The latest date in a log table, 0 when it is empty. */
	public long getLastUpdateTimeInMillis(Uri uri) {
		// The projection is an SQL expression, which UsageProvider.query hands to SQLite
		// unchanged, so the table answers with a single row holding its largest date.
		Cursor c = context.getContentResolver().query(uri, new String[]{"max(date)"}, null, null, null);
		long last = 0;
		if (c != null) {
			if (c.moveToFirst()) {
				last = c.getLong(0);
			}
			c.close();
		}
		return last;
	}

	/** Calls after from up to to, or null when there is none. */
	public ArrayList<UsageRecord> copyCallLog(long from, long to) {
		ArrayList<UsageRecord> list = new ArrayList<UsageRecord>();
		Cursor c = query(CallLog.Calls.CONTENT_URI, new String[]{CallLog.Calls.NUMBER, CallLog.Calls.DATE,
				CallLog.Calls.DURATION, CallLog.Calls.TYPE}, from, to);
		while (c != null && c.moveToNext()) {
			// Call log TYPE 1, 2 and 3 (incoming, outgoing, missed) become 11, 12 and 13, so
			// UsageRecord.isSent picks out outgoing calls; DURATION in seconds becomes the value.
			list.add(new UsageRecord(10 + c.getInt(3), c.getString(0), c.getLong(1), c.getLong(2)));
		}
		close(c);
		return list.isEmpty() ? null : list;
	}

	/** SMS and MMS after from up to to, or null when there is none. */
	public ArrayList<UsageRecord> copyMsgLog(long from, long to) throws UnsupportedEncodingException {
		ArrayList<UsageRecord> list = new ArrayList<UsageRecord>();
		Cursor c = query(Telephony.Sms.CONTENT_URI, new String[]{Telephony.Sms.ADDRESS, Telephony.Sms.DATE,
				Telephony.Sms.TYPE, Telephony.Sms.BODY}, from, to);
		while (c != null && c.moveToNext()) {
			int box = c.getInt(2);
			// Drafts, outbox and failed messages are skipped; inbox 1 and sent 2 become types 21
			// and 22.
			if (box == Telephony.Sms.MESSAGE_TYPE_INBOX || box == Telephony.Sms.MESSAGE_TYPE_SENT) {
				String body = c.getString(3);
				// The logged value is the body's length in EUC-KR bytes, so two Hangul syllables
				// count 4 and a null body counts 0; addToLog still counts every sent SMS as 1.
				list.add(new UsageRecord(20 + box, c.getString(0), c.getLong(1), body == null ? 0 : body.getBytes("EUC-KR").length));
			}
		}
		close(c);
		// MMS dates are in seconds
		c = query(Telephony.Mms.CONTENT_URI, new String[]{Telephony.Mms.DATE, Telephony.Mms.MESSAGE_BOX}, from / 1000, to / 1000);
		while (c != null && c.moveToNext()) {
			int box = c.getInt(1);
			if (box == Telephony.Mms.MESSAGE_BOX_INBOX || box == Telephony.Mms.MESSAGE_BOX_SENT) {
				// No address is read for MMS and each counts 1 in the log; inbox and sent become
				// types 31 and 32.
				list.add(new UsageRecord(30 + box, "", c.getLong(0) * 1000, 1));
			}
		}
		close(c);
		return list.isEmpty() ? null : list;
	}

	/** Logs the calls and returns this month's and today's outgoing seconds. */
	public CallUsage[] updateCallHistory(ArrayList<UsageRecord> list) {
		// addToLog needs a non-null list, so a null from copyCallLog has to be checked before this
		// call; the weight argument affects MMS records only, so 1 here changes nothing for calls.
		addToLog(CallUsageProvider.URI_CALL_LOG, list, CallUsageProvider.URI_CALL_MONTH, CallUsageProvider.URI_CALL_DAY, 1);
		CallUsage month = new CallUsage();
		CallUsage day = new CallUsage();
		// Both reads run after addToLog has written, so the totals already include this batch.
		readRow(CallUsageProvider.URI_CALL_MONTH, Calendar.MONTH, month);
		readRow(CallUsageProvider.URI_CALL_DAY, Calendar.DATE, day);
		// The third slot is always null here.
		return new CallUsage[]{month, day, null};
	}

	/** Logs the messages and returns this month's and today's sent count. */
	public MessageUsage[] updateMsgHistory(ArrayList<UsageRecord> list) {
		// The weight decides how many units one sent MMS adds, e.g. weight 3 makes a single sent
		// MMS add 3 to both the month and day counts.
		int mmsWeight = PlanAdapter.getAdapter(context).getSentMMSWeight();
		addToLog(MessageUsageProvider.URI_MSG_LOG, list, MessageUsageProvider.URI_MSG_MONTH, MessageUsageProvider.URI_MSG_DAY, mmsWeight);
		MessageUsage month = new MessageUsage();
		MessageUsage day = new MessageUsage();
		readRow(MessageUsageProvider.URI_MSG_MONTH, Calendar.MONTH, month);
		readRow(MessageUsageProvider.URI_MSG_DAY, Calendar.DATE, day);
		return new MessageUsage[]{month, day, null};
	}

	/** Calls add their seconds, SMS 1 and MMS mmsWeight; only sent ones count. */
	private void addToLog(Uri log, ArrayList<UsageRecord> list, Uri month, Uri day, int mmsWeight) {
		ContentResolver cr = context.getContentResolver();
		ContentValues[] values = new ContentValues[list.size()];
		Calendar cal = Calendar.getInstance();
		for (int i = 0; i < values.length; i++) {
			UsageRecord r = list.get(i);
			// Every record, sent or received, goes to the log with its own value; only the totals
			// below are limited to sent records.
			values[i] = r.getContentValuesForSMS();
			// The kind digit picks the amount: a sent 95-second call adds 95, a sent SMS 1, a sent
			// MMS mmsWeight; a zero-second call or a weight of 0 adds nothing.
			long amount = r.type / 10 == 1 ? r.value : r.type / 10 == 3 ? mmsWeight : 1;
			if (r.isSent() && amount > 0) {
				// Each record is keyed by its own date, so a batch that spans midnight or a month
				// end is split across the right rows.
				cal.setTimeInMillis(r.date);
				UsageProvider.addValue(cr, month, DateUtils.getTime(context, cal, Calendar.MONTH), "value", amount);
				UsageProvider.addValue(cr, day, DateUtils.getTime(context, cal, Calendar.DATE), "value", amount);
			}
		}
		// The log rows are written in one transaction, after all totals for the batch were added.
		cr.bulkInsert(log, values);
	}

	private void readRow(Uri uri, int field, Object usage) {
		// The key comes from the same DateUtils.getTime call addToLog uses, applied to the present
		// time, so it selects the current month or day row; a missing row gives 0.
		long date = DateUtils.getTime(context, Calendar.getInstance(), field);
		Cursor c = context.getContentResolver().query(uri, new String[]{"value"}, "date = ?", new String[]{String.valueOf(date)}, null);
		long value = c != null && c.moveToFirst() ? c.getLong(0) : 0;
		close(c);
		// usage has to be a CallUsage or MessageUsage; any other type goes to the MessageUsage
		// cast in the else branch.
		if (usage instanceof CallUsage) {
			((CallUsage) usage).date = date;
			((CallUsage) usage).value = value;
		} else {
			((MessageUsage) usage).date = date;
			((MessageUsage) usage).value = value;
		}
	}

	private Cursor query(Uri uri, String[] projection, long from, long to) {
		try {
			// from is exclusive and to inclusive, so the next run can pass the last stored date as
			// from without copying that event twice.
			return context.getContentResolver().query(uri, projection, "date > ? AND date <= ?",
					new String[]{String.valueOf(from), String.valueOf(to)}, "date ASC");
		} catch (Exception e) {
			// no permission or no such store on this device
			e.printStackTrace();
			// A null cursor makes the callers' loops end at once, so an unreadable store yields no
			// records instead of an exception.
			return null;
		}
	}

	private static void close(Cursor c) {
		if (c != null) {
			c.close();
		}
	}
}
