/*
 * Finishes a prepared notification when run. It loads the image for imageUrl into the custom
 * layout's image view, sets the tap action to open clickUrl in a browser, and posts the result.
 */
package kr.mirino.phoneusage.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import demo.galmoori.datausage.R;

import kr.mirino.phoneusage.BitmapLoader;

final class BitmapNotificationTask implements Runnable {
	final Context context;
	final String imageUrl;
	final String clickUrl;
	final Notification notification;

	BitmapNotificationTask(Context ctx, String imgurl, String clickurl, Notification noti) {
		this.context = ctx;
		this.imageUrl = imgurl;
		this.clickUrl = clickurl;
		this.notification = noti;
	}
	
	@Override
	public void run() {
		Bitmap img = BitmapLoader.getInstance(context).getBitmap(imageUrl);

		// The browser extra tags the view with this package. NEW_TASK is required because the
		// context need not be an activity.
		Intent notificationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(clickUrl));
		notificationIntent.addCategory(Intent.CATEGORY_BROWSABLE);
		notificationIntent.putExtra("com.android.browser.application_id", context.getPackageName());
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent p = PendingIntent.getActivity(context, 0, notificationIntent, 0);
		notification.contentView.setImageViewBitmap(R.id.img, img);
		notification.contentIntent = p;

		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The fixed id means each run replaces the notification posted by the previous run instead
		// of adding another.
		nm.notify(2802, notification);
	}
}
