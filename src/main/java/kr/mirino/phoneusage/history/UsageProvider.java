/*
 * Serves the usage tables of one SQLite database through the content provider interface, so
 * HistoryAdapter reaches them only through a ContentResolver. Subclasses supply the file name and
 * the CREATE statements, which run once when the database file is first created. Every operation
 * takes its table from the URI's last segment and, after writing, notifies observers of that URI.
 * The static addValue and setValue build a per-date upsert on top of query, update and insert.
 */
package kr.mirino.phoneusage.history;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Base of the usage providers: one SQLite database whose tables are named by the URI's last path
 * segment. Every table has a numeric "date" column (a period key or, in logs, the event time).
 */
public abstract class UsageProvider extends ContentProvider {
	private SQLiteOpenHelper helper;

	protected abstract String getDatabaseName();

	protected abstract String[] getSchema();

	@Override
	public boolean onCreate() {
		// The version stays 1, so getSchema runs only when the database file is created.
		helper = new SQLiteOpenHelper(getContext(), getDatabaseName(), null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				for (String sql : getSchema()) {
					db.execSQL(sql);
				}
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor c = helper.getReadableDatabase().query(uri.getLastPathSegment(), projection, selection, selectionArgs, null, null, sortOrder);
		// Ties the cursor to the URI, so its observers hear of the notifyChange calls that insert,
		// update, delete and bulkInsert make for that URI.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = helper.getWritableDatabase().insert(uri.getLastPathSegment(), null, values);
		getContext().getContentResolver().notifyChange(uri, null);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// One transaction for the whole batch: the rows become visible together, and an exception
		// thrown inside drops all of them.
		db.beginTransaction();
		try {
			for (ContentValues v : values) {
				db.insert(uri.getLastPathSegment(), null, v);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		getContext().getContentResolver().notifyChange(uri, null);
		// The count returned is the array length, not the number of rows actually written.
		return values.length;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int n = helper.getWritableDatabase().delete(uri.getLastPathSegment(), selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return n;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int n = helper.getWritableDatabase().update(uri.getLastPathSegment(), values, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return n;
	}

	/** Adds delta to the column of the row for date (made when missing) and returns the new value. */
	public static synchronized long addValue(ContentResolver cr, Uri uri, long date, String column, long delta) {
		// Synchronized on the class, so within this process two read-modify-write steps cannot
		// interleave and lose an addition. Example: a row at 120 with delta 30 stores and returns
		// 150; with no row, one is created holding 30.
		long value = delta;
		Cursor c = cr.query(uri, new String[]{column}, "date = ?", new String[]{String.valueOf(date)}, null);
		if (c != null) {
			if (c.moveToFirst()) {
				value += c.getLong(0);
			}
			c.close();
		}
		setValue(cr, uri, date, column, value);
		return value;
	}

	/** Sets the column of the row for date, making the row when missing. */
	public static synchronized void setValue(ContentResolver cr, Uri uri, long date, String column, long value) {
		ContentValues v = new ContentValues();
		v.put(column, value);
		// Update first; only when no row matched is the date added and a row inserted, so this
		// path makes at most one row per date.
		if (cr.update(uri, v, "date = ?", new String[]{String.valueOf(date)}) == 0) {
			v.put("date", date);
			cr.insert(uri, v);
		}
	}
}
