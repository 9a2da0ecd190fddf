/*
 * Declares the call database for UsageProvider: the database file name, the table schemas, and one
 * content Uri per table under AUTHORITY. The last path segment of each Uri is the name of its
 * table.
 */
package kr.mirino.phoneusage.callusage;

import android.net.Uri;

import kr.mirino.phoneusage.history.UsageProvider;

/**
 * Calls copied from the system call log, and outgoing call seconds per day and billing month
 * ("value"). The exception tables hold numbers left out of the plan and their monthly seconds.
 */
public class CallUsageProvider extends UsageProvider {
	public static final String AUTHORITY = "demo.galmoori.datausage.callusage";
	public static final Uri URI_CALL_LOG = Uri.parse("content://" + AUTHORITY + "/call_log");
	public static final Uri URI_CALL_DAY = Uri.parse("content://" + AUTHORITY + "/call_day");
	public static final Uri URI_CALL_MONTH = Uri.parse("content://" + AUTHORITY + "/call_month");
	public static final Uri URI_EXCEPTION = Uri.parse("content://" + AUTHORITY + "/call_exception");
	public static final Uri URI_EXCEPTION_MONTH = Uri.parse("content://" + AUTHORITY + "/call_exception_month");

	@Override
	protected String getDatabaseName() {
		return "callusage.db";
	}

	@Override
	protected String[] getSchema() {
		// In the day, month and exception-month tables date is UNIQUE, so each period has one row
		// and its value starts at 0. call_log and call_exception can hold several rows for the
		// same date.
		return new String[]{
				"CREATE TABLE call_log (_id INTEGER PRIMARY KEY, date INTEGER, type INTEGER, number TEXT, value INTEGER)",
				"CREATE TABLE call_day (_id INTEGER PRIMARY KEY, date INTEGER UNIQUE, value INTEGER DEFAULT 0)",
				"CREATE TABLE call_month (_id INTEGER PRIMARY KEY, date INTEGER UNIQUE, value INTEGER DEFAULT 0)",
				"CREATE TABLE call_exception (_id INTEGER PRIMARY KEY, date INTEGER, number TEXT)",
				"CREATE TABLE call_exception_month (_id INTEGER PRIMARY KEY, date INTEGER UNIQUE, value INTEGER DEFAULT 0)"};
	}
}
