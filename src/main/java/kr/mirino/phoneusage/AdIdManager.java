/*
 * Returns the device's advertising id and turns every failure into null, so callers only need a
 * null check.
 */
package kr.mirino.phoneusage;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * The Google advertising id; null where Play services are absent. Call it off the UI thread.
 */
public class AdIdManager {

	public static String getAdId(Context context) {
		try {
			return AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
		} catch (Exception e) {
			return null;
		}
	}
}
