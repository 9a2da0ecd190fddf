/*
 * Declares the data database for UsageProvider: its file name, three tables, and one content Uri
 * per table whose last path segment is the table name.
 */
package kr.mirino.phoneusage.datausage;

import android.net.Uri;

import kr.mirino.phoneusage.history.UsageProvider;

/**
 * Mobile data usage in bytes per billing month, day and hour ("value"; "wibro" for WiBro).
 */
public class DataUsageProvider extends UsageProvider {
	public static final String AUTHORITY = "demo.galmoori.datausage.datausage";
	public static final Uri URI_DATA_MONTH = Uri.parse("content://" + AUTHORITY + "/data_month");
	public static final Uri URI_DATA_DAY = Uri.parse("content://" + AUTHORITY + "/data_day");
	public static final Uri URI_DATA_HOUR = Uri.parse("content://" + AUTHORITY + "/data_hour");

	@Override
	protected String getDatabaseName() {
		return "datausage.db";
	}

	@Override
	protected String[] getSchema() {
		// Each table has one row per period key, since date is UNIQUE, and both counters start at
		// 0. DataUsageUpdater picks the table by Calendar field.
		return new String[]{
				"CREATE TABLE data_month (_id INTEGER PRIMARY KEY, date INTEGER UNIQUE, value INTEGER DEFAULT 0, wibro INTEGER DEFAULT 0)",
				"CREATE TABLE data_day (_id INTEGER PRIMARY KEY, date INTEGER UNIQUE, value INTEGER DEFAULT 0, wibro INTEGER DEFAULT 0)",
				"CREATE TABLE data_hour (_id INTEGER PRIMARY KEY, date INTEGER UNIQUE, value INTEGER DEFAULT 0, wibro INTEGER DEFAULT 0)"};
	}
}
