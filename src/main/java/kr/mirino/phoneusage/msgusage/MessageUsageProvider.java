/*
 * Overrides the base provider's database file name and table statements, and publishes one content
 * URI per table under a shared authority.
 */
package kr.mirino.phoneusage.msgusage;

import android.net.Uri;

import kr.mirino.phoneusage.history.UsageProvider;

/**
 * SMS/MMS copied from the system message store, and sent message counts per day and billing month
 * ("value"). The exception tables hold numbers left out of the plan and their monthly counts.
 */
public class MessageUsageProvider extends UsageProvider {
	/**
	 * Each URI below ends in the name of a table from getSchema.
	 */
	public static final String AUTHORITY = "demo.galmoori.datausage.msgusage";
	public static final Uri URI_MSG_LOG = Uri.parse("content://" + AUTHORITY + "/msg_log");
	public static final Uri URI_MSG_DAY = Uri.parse("content://" + AUTHORITY + "/msg_day");
	public static final Uri URI_MSG_MONTH = Uri.parse("content://" + AUTHORITY + "/msg_month");
	public static final Uri URI_EXCEPTION = Uri.parse("content://" + AUTHORITY + "/msg_exception");
	public static final Uri URI_EXCEPTION_MONTH = Uri.parse("content://" + AUTHORITY + "/msg_exception_month");

	@Override
	protected String getDatabaseName() {
		return "msgusage.db";
	}

	@Override
	protected String[] getSchema() {
		// In msg_day, msg_month and msg_exception_month the UNIQUE date allows at most one row per
		// period, and value starts at 0 when an insert leaves it out; msg_log and msg_exception
		// may repeat a date.
		return new String[]{
				"CREATE TABLE msg_log (_id INTEGER PRIMARY KEY, date INTEGER, type INTEGER, number TEXT, value INTEGER)",
				"CREATE TABLE msg_day (_id INTEGER PRIMARY KEY, date INTEGER UNIQUE, value INTEGER DEFAULT 0)",
				"CREATE TABLE msg_month (_id INTEGER PRIMARY KEY, date INTEGER UNIQUE, value INTEGER DEFAULT 0)",
				"CREATE TABLE msg_exception (_id INTEGER PRIMARY KEY, date INTEGER, number TEXT)",
				"CREATE TABLE msg_exception_month (_id INTEGER PRIMARY KEY, date INTEGER UNIQUE, value INTEGER DEFAULT 0)"};
	}
}
