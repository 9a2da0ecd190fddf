/*
 * When run, fetches a comma-separated version record and asks ServiceHelper whether it is newer
 * than the installed app. If it is, and the time is between 18:00 and 21:59, it posts a
 * notification that opens the app's store page and saves today's date under the update preference.
 */
package kr.mirino.phoneusage.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.igaworks.adbrix.IgawAdbrix;

import demo.galmoori.datausage.R;

import java.util.Calendar;

import kr.mirino.phoneusage.PrefUtil;

final class UpdateCheckTask implements Runnable {
	final Context context;
	final String today;
	
	UpdateCheckTask(Context ctx, String date) {
		this.context = ctx;
		this.today = date;
	}
	
	@Override
	public void run() {
		String response = ServiceHelper.fetchString("http://app.example:910/sample/sample_info");
		if (response != null) {
			try {
				// Any network, parsing or index failure ends in the catch below, so a bad response
				// posts nothing.
				String[] split = response.split(",");
				if (split.length > 2) {
					int versionFromNetwork = Integer.valueOf(split[19]);

					boolean newVersionExists = ServiceHelper.hasNewerVersion(context, versionFromNetwork);

					if (newVersionExists) {
						// Outside the evening window nothing is posted or saved, so a later run
						// that day can still notify.
						int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);

						// 22 아니면 오후 10시
						if (hour >= 18 && hour < 22) {
							Intent nIntent = new Intent(Intent.ACTION_VIEW);
							nIntent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
							PendingIntent pIntent = PendingIntent.getActivity(context, 0, nIntent, PendingIntent.FLAG_CANCEL_CURRENT);

							Notification notification = new Notification.Builder(context).setContentTitle("샘플 폰3 최신버전 안내").setContentText("최신버전으로 업데이트 후 사용하세요.").setSmallIcon(R.drawable.icon)
									.setContentIntent(pIntent).build();

							// Plain assignment replaces any flags the builder set, leaving only
							// auto-cancel so a tap clears the notice. The fixed id 200 replaces an
							// earlier notice with the same id.
							notification.flags = Notification.FLAG_AUTO_CANCEL;
							NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
							notificationManager.notify(200, notification);

							PrefUtil.save(context, "pref_update_date", today);
							
							IgawAdbrix.retention("update_popup");
						}
					} 
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} 
	}

}
