/*
 * Thin wrappers over Android's debug log and the default shared preferences. Those preferences
 * hold the plan settings that DateUtils and plan setup read.
 */
package kr.mirino.phoneusage;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

/** The app's log, and the default preferences that setup and the settings share. */
public class AppLog {

	private static final String TAG = "PhoneUsage";

	public static void log(String msg) {
		Log.d(TAG, msg);
	}

	public static void log(Object tag, String msg) {
		// Uses the simple name of the object's runtime class as the tag, so a null tag throws.
		Log.d(tag.getClass().getSimpleName(), msg);
	}

	public static SharedPreferences getSharedPreferences(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}
}
