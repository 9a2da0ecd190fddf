/*
 * Adapts the image library's loading listener to BitmapLoader's one-method callback. A completed
 * load passes the bitmap, a cancelled or failed load passes null, and the start event is ignored.
 */
package kr.mirino.phoneusage;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

class ImageLoadListener implements ImageLoadingListener {
    final BitmapLoader owner;
    final BitmapLoader.LoadImageCallback callback;

    ImageLoadListener(BitmapLoader owner, BitmapLoader.LoadImageCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        callback.onLoadImageComplete(null);
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        callback.onLoadImageComplete(loadedImage);
    }

    @Override
    public void onLoadingFailed(String imageUri, View view,
            FailReason failReason) {

        // Only the failure handler tolerates a null callback, so loadImage callers must pass a
        // non-null callback for the complete and cancelled cases.
        if (callback != null) {
            callback.onLoadImageComplete(null);
        }
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
    }
}
