/*
 * Plain fields bound by Gson. No field has a SerializedName annotation, so each field name must
 * match its JSON key.
 */
package com.telredex.packet.pts;

/**
 * An InMobi native ad's content, as Gson reads it from the ad's JSON: the title and the icon and
 * screenshot images.
 */
public class InmobiNativeAdItem {
	public String title;
	public Image icon;
	public Image screenshots;

	public static class Image {
		public String url;
	}
}
