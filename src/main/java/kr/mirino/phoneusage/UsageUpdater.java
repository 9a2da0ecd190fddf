/*
 * Writes a user-typed monthly total over the stored row for the given month key through
 * UsageProvider.setValue, converting it to the table's units.
 */
package kr.mirino.phoneusage;

import android.content.Context;
import android.net.Uri;

import kr.mirino.phoneusage.callusage.CallUsageProvider;
import kr.mirino.phoneusage.datausage.DataUsageProvider;
import kr.mirino.phoneusage.history.UsageProvider;
import kr.mirino.phoneusage.msgusage.MessageUsageProvider;

/**
 * Replaces a billing month's usage with a value the user typed.
 */
public class UsageUpdater {

	/** mb is in MB; the table holds bytes. */
	public static void updateDataUsage(Context context, Uri uri, long date, int mb) {
		// For example, 500 MB is stored as 524288000 bytes, and the long factor keeps large MB
		// values from overflowing int.
		UsageProvider.setValue(context.getContentResolver(), uri, date, "value", mb * 1048576L);
	}

	/** minutes; the table holds seconds. */
	public static void updateCallMonthUsage(Context context, long date, int minutes) {
		// For example, 30 minutes is stored as 1800 seconds.
		UsageProvider.setValue(context.getContentResolver(), CallUsageProvider.URI_CALL_MONTH, date, "value", minutes * 60L);
	}

	public static void updateMessageMonthUsage(Context context, long date, int count) {
		UsageProvider.setValue(context.getContentResolver(), MessageUsageProvider.URI_MSG_MONTH, date, "value", count);
	}

	public static void updateWibroMonthUsage(Context context, long date, int mb) {
		// WiBro is stored in bytes, in its own column of the data month table.
		UsageProvider.setValue(context.getContentResolver(), DataUsageProvider.URI_DATA_MONTH, date, "wibro", mb * 1048576L);
	}
}
