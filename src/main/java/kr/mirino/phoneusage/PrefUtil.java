/*
 * Stores app settings in one private named preferences file. On load, each value's type is chosen
 * from substrings of its key; on save, it is chosen from the value's class. Helpers keep the
 * offerwall join, the popup and image flags, and a comma-joined list of checked packages. Up to
 * three free-time slots are kept under int keys that are read and written directly.
 */
package kr.mirino.phoneusage;

import android.content.Context;
import android.content.SharedPreferences;

import com.telredex.packet.pts.DataFreeTime;

/**
 * The app's preferences. A key's name gives its type: "_bool" keys are Booleans (false unless
 * saved), "_long_" keys are Longs (0 unless saved), the others Strings (null unless saved).
 */
public final class PrefUtil {

	public static final String PREF_POPUP_SHOWED = "pref_bool_popup_showed";

	private static final String PREF_NAME = "phoneusage_pref";

	private PrefUtil() {
	}

	static SharedPreferences getPreferences(Context context) {
		// Every caller gets the same named file, whatever context it passes.
		return context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public static Object load(Context context, String key) {
		SharedPreferences pref = getPreferences(context);
		if (key.contains("_bool")) {
			// Only the charge locker key defaults to true; every other boolean key defaults to
			// false.
			return pref.getBoolean(key, "pref_key_bool_use_charge_locker".equals(key));
		}
		// This is checked after "_bool", so a key that contains both is read as a Boolean.
		if (key.contains("_long_")) {
			return pref.getLong(key, 0L);
		}
		// Any other key is read as a String, so values saved under it must be Strings or null.
		return pref.getString(key, null);
	}

	/** Whether the key was ever saved. */
	public static boolean contains(Context context, String key) {
		return getPreferences(context).contains(key);
	}

	public static void save(Context context, String key, Object value) {
		SharedPreferences.Editor editor = getPreferences(context).edit();
		// Saving null removes the key, so contains() becomes false again and load returns the
		// default.
		if (value == null) {
			editor.remove(key);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Number) {
			// Every Number, including an Integer, is stored as a long, which matches how "_long_"
			// keys are loaded.
			editor.putLong(key, ((Number) value).longValue());
		} else {
			editor.putString(key, value.toString());
		}
		// commit writes to disk before returning.
		editor.commit();
	}

	/** Keeps the offerwall app joined last, whose reward is still to be asked for. */
	public static void addIadJoin(Context context, String appId, String packageName, String type) {
		save(context, "pref_str_iad_join_app_id", appId);
		save(context, "pref_str_iad_join_package", packageName);
		save(context, "pref_str_iad_join_type", type);
	}

	public static void resetIadJoin(Context context) {
		save(context, "pref_str_iad_join_app_id", null);
		save(context, "pref_str_iad_join_package", null);
		save(context, "pref_str_iad_join_type", null);
	}

	public static void setPopupShowed(Context context, boolean showed) {
		save(context, PREF_POPUP_SHOWED, showed);
	}

	public static void setExistImage(Context context, boolean exist) {
		save(context, "pref_bool_exist_image", exist);
	}

	/** Tells the main screen to clear its back stack when the user comes back to it. */
	public static void goClearHistoryMain(Context context) {
		save(context, "pref_bool_clear_history_main", true);
	}

	/** Records an app installed while not signed in, so that its points can be asked for later. */
	public static void addCheckedPackage(Context context, String packageName) {
		String packages = (String) load(context, "pref_str_checked_packages");
		// Appends with a comma, so "a.b" then "c.d" gives "a.b,c.d". Duplicates are not filtered.
		save(context, "pref_str_checked_packages", packages == null ? packageName : packages + "," + packageName);
	}

	/** The free-time slot {@code count} (1 to 3), or null when none is stored. */
	public static DataFreeTime loadFreeTimeInfo(Context context, int count) {
		SharedPreferences pref = getPreferences(context);
		// Only the start key decides whether a slot exists; a missing end or mode reads as 0.
		if (!pref.contains("pref_int_free_time_start_" + count)) {
			return null;
		}
		DataFreeTime info = new DataFreeTime();
		info.startTime = pref.getInt("pref_int_free_time_start_" + count, 0);
		info.endTime = pref.getInt("pref_int_free_time_end_" + count, 0);
		info.saveMode = pref.getInt("pref_int_free_time_mode_" + count, 0);
		return info;
	}

	public static boolean isTimeZoneStarted(Context context, int count) {
		return getPreferences(context).getBoolean("pref_bool_data_free_time_start_" + count, false);
	}

	/**
	 * Writes the started flag and the mode in one commit and leaves the start and end hours
	 * unchanged.
	 */
	public static void saveFreemTimeZoneState(Context context, int count, int saveMode, boolean started) {
		getPreferences(context).edit().putBoolean("pref_bool_data_free_time_start_" + count, started)
				.putInt("pref_int_free_time_mode_" + count, saveMode).commit();
	}
}
