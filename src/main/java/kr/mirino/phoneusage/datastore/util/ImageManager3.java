package kr.mirino.phoneusage.datastore.util;

import android.content.Context;
import android.widget.ImageView;

import kr.mirino.phoneusage.BitmapLoader;

/**
 * Shows a URL's image in an ImageView; hands on to BitmapLoader.
 */
public class ImageManager3 {
	private static ImageManager3 instance;
	private final Context mContext;

	private ImageManager3(Context context) {
		mContext = context.getApplicationContext();
	}

	public static synchronized ImageManager3 getInstance(Context context) {
		if (instance == null) {
			instance = new ImageManager3(context);
		}
		return instance;
	}

	public void displayImage(String url, ImageView imageView) {
		BitmapLoader.getInstance(mContext).displayImage(url, imageView);
	}
}
