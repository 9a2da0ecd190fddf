/*
 * A lazily created singleton for the process. The first caller's context is reduced to its
 * application context, so no Activity is kept alive, and later callers' contexts are ignored.
 * synchronized stops two threads from each creating an instance.
 */
package kr.mirino.phoneusage.datastore.util;

import android.content.Context;
import android.widget.ImageView;

import kr.mirino.phoneusage.BitmapLoader;

/**
 * Shows a URL's image in an ImageView; hands on to BitmapLoader.
 */
public class ImageManager {
	private static ImageManager instance;
	private final Context mContext;

	private ImageManager(Context context) {
		mContext = context.getApplicationContext();
	}

	public static synchronized ImageManager getInstance(Context context) {
		if (instance == null) {
			instance = new ImageManager(context);
		}
		return instance;
	}

	public void displayImage(String url, ImageView imageView) {
		BitmapLoader.getInstance(mContext).displayImage(url, imageView);
	}
}
