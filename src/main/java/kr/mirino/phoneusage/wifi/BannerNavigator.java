/*
 * Hands the URL to whichever app handles ACTION_VIEW. Android needs FLAG_ACTIVITY_NEW_TASK to
 * start an activity from a non-Activity context.
 */
package kr.mirino.phoneusage.wifi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens a banner's click URL.
 */
public class BannerNavigator {

	public void moveBannerPage(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
