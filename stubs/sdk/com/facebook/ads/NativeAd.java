// Stand-in for the Facebook Audience Network 4.x SDK's com.facebook.ads.NativeAd; only what the
// app calls. loadAd() "loads" asynchronously on the main looper: a numbered title and two plain
// generated bitmaps, nothing fetched or rendered; then onAdLoaded, or onError (no fill) when the
// system property standin.nofill lists "facebook". A click on the registered view is an ad click.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.util.Arrays;

public class NativeAd implements Ad {

    private static final int[] COLORS = {0xFF3B5998, 0xFF8B9DC3, 0xFF4CAF50, 0xFFFF9800};
    private static int served;

    private final String placementId;
    private AdListener adListener;
    private String title;
    private Image icon;
    private Image cover;

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (adListener == null) {
                    return;
                }
                if (Arrays.asList(System.getProperty("standin.nofill", "").split(",")).contains("facebook")) {
                    adListener.onError(NativeAd.this, AdError.NO_FILL);
                    return;
                }
                int n = ++served;
                // The placement id only labels the title here, while the SDK sends it with the ad
                // request to choose the ad.
                title = "Facebook 광고 " + n + " (" + placementId + ")";
                icon = new Image(COLORS[n % COLORS.length], 64, 64);
                cover = new Image(COLORS[(n + 1) % COLORS.length], 360, 240);
                adListener.onAdLoaded(NativeAd.this);
            }
        });
    }

    public String getAdTitle() {
        return title;
    }

    public Image getAdIcon() {
        return icon;
    }

    public Image getAdCoverImage() {
        return cover;
    }

    /**
     * Sets the bitmap at once, while the SDK's version first downloads the image from its URL.
     */
    public static void downloadAndDisplayImage(Image image, ImageView imageView) {
        if (image != null && imageView != null) {
            imageView.setImageBitmap(image.bitmap);
        }
    }

    /**
     * Only clicks are wired here, while the SDK also logs the impression and opens the ad's
     * destination on a click.
     */
    public void registerViewForInteraction(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (adListener != null) {
                    adListener.onAdClicked(NativeAd.this);
                }
            }
        });
    }

    /** An ad image: here a plain bitmap of one colour. */
    public static class Image {
        final Bitmap bitmap;

        Image(int color, int width, int height) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(color);
        }
    }
}
