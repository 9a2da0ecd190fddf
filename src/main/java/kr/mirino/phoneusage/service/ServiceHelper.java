/*
 * Posts notifications through NotificationManager with fixed ids, so reposting an id replaces the
 * earlier notice. Warnings remember in preferences the month they last fired, compare it with each
 * UsageCache entry's date and fire again only when it differs. The update check only starts a
 * background UpdateCheckTask, and fetchString and hasNewerVersion turn failures into null or
 * false.
 */
package kr.mirino.phoneusage.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import demo.galmoori.datausage.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import kr.mirino.phoneusage.DateUtils;
import kr.mirino.phoneusage.PrefUtil;
import kr.mirino.phoneusage.UsageCache;
import kr.mirino.phoneusage.activity.FragmentSupportActivity;

/**
 * The usage notifications (ongoing usage, setup, warnings, update check) and their helpers.
 * Kinds are 1 data, 2 call, 3 message.
 */
public class ServiceHelper {
	static final int NOTI_USAGE = 1000;
	static final int NOTI_SETUP = 1001;
	/**
	 * Warning ids are NOTI_WARNING + kind, 1011 to 1013, so each kind has its own notification.
	 */
	static final int NOTI_WARNING = 1010;

	/** Marks the kind's warning as shown this billing month, or clears it so it can show again. */
	public static void saveNotificationClick(Context ctx, int kind, boolean shown) {
		// Stores the month start time from DateUtils, which showWarningNotification compares with
		// UsageEntry.date; storing 0 instead clears the mark.
		PrefUtil.save(ctx, "pref_long_warning_month_" + kind, shown ? DateUtils.getTime(ctx, Calendar.getInstance(), Calendar.MONTH) : 0L);
	}

	public static void showSetupNotification(Context ctx) {
		notify(ctx, NOTI_SETUP, ctx.getString(R.string.ue_setup_title), ctx.getString(R.string.ue_setup_text));
	}

	/** Runs the update check off the main thread unless today's notice was already posted. */
	public static void showUpdateNotification(Context ctx) {
		// Locale.US keeps the stamp in ASCII digits whatever the device language; this method only
		// reads pref_update_date.
		String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
		if (!today.equals(PrefUtil.load(ctx, "pref_update_date"))) {
			// The application context keeps the thread from holding on to an activity.
			new Thread(new UpdateCheckTask(ctx.getApplicationContext(), today)).start();
		}
	}

	/** Once a billing month per kind, when its usage reaches the warning level. */
	public static void showWarningNotification(Context ctx) {
		UsageCache uc = UsageCache.getInstance(ctx);
		UsageCache.UsageEntry[] entries = {
				uc.getDataMonthUsage(DataUpdateReceiver.lastDataUpdated == null ? null : DataUpdateReceiver.lastDataUpdated[0]),
				uc.getCallMonthUsage(DataUpdateReceiver.lastCallUpdated == null ? null : DataUpdateReceiver.lastCallUpdated[0]),
				uc.getMessageMonthUsage(DataUpdateReceiver.lastMsgUpdated == null ? null : DataUpdateReceiver.lastMsgUpdated[0])};
		int[] titles = {R.string.ue_kind_data, R.string.ue_kind_call, R.string.ue_kind_msg};
		for (int kind = 1; kind <= 3; kind++) {
			UsageCache.UsageEntry e = entries[kind - 1];
			if (getStateFromPercent(e.percent) > 0 && (Long) PrefUtil.load(ctx, "pref_long_warning_month_" + kind) != e.date) {
				// percent is truncated for the title, so 0.856 shows as 85.
				notify(ctx, NOTI_WARNING + kind, ctx.getString(R.string.ue_warning_title, ctx.getString(titles[kind - 1]), (int) (e.percent * 100)),
						ctx.getString(R.string.ue_warning_text, e.getLeftString()));
				// Marks the kind right away, so the next call in the same billing month skips it.
				saveNotificationClick(ctx, kind, true);
			}
		}
	}

	public static void showNotification(Context ctx, Notification notification) {
		((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTI_USAGE, notification);
	}

	private static void notify(Context ctx, int id, String title, String text) {
		Intent intent = new Intent(ctx, FragmentSupportActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Using the id as request code gives each notification its own PendingIntent; auto-cancel
		// removes it when tapped.
		Notification n = new Notification.Builder(ctx).setSmallIcon(R.drawable.icon).setContentTitle(title)
				.setContentText(text).setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(ctx, id, intent, PendingIntent.FLAG_IMMUTABLE)).build();
		((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, n);
	}

	/** The body of a GET as UTF-8 text, or null on any failure. */
	public static String fetchString(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// read returns -1 at the end of the stream, ending the loop.
			for (int n; (n = in.read(buf)) > 0; ) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static boolean hasNewerVersion(Context ctx, int version) {
		try {
			// Any lookup failure counts as no newer version.
			return version > ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			return false;
		}
	}

	/** 0 normal, 1 warning (80 % used), 2 used up. */
	public static int getStateFromPercent(float percent) {
		// 0.79 gives 0, 0.8 gives 1, and 1.0 or more gives 2.
		return percent >= 1f ? 2 : percent >= 0.8f ? 1 : 0;
	}
}
