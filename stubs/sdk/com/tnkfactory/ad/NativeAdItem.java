// Stand-in for the TNK Factory SDK's com.tnkfactory.ad.NativeAdItem; only what the app calls.
// prepareAd() "loads" asynchronously on the main looper: a numbered description and two plain
// generated bitmaps, nothing fetched or rendered; then onLoad, or onFailure (no fill) when the
// system property standin.nofill lists "tnk". attachLayout makes the layout the ad's click area.
package com.tnkfactory.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.util.Arrays;

public class NativeAdItem {

    static final int NO_FILL = -1;
    private static int served;

    private final NativeAdListener listener;
    private String description;
    private Bitmap icon;
    private Bitmap cover;

    public NativeAdItem(Context context, int style, NativeAdListener listener) {
        this.listener = listener;
    }

    public void prepareAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (Arrays.asList(System.getProperty("standin.nofill", "").split(",")).contains("tnk")) {
                    listener.onFailure(NO_FILL);
                    return;
                }
                int n = ++served;
                description = "TNK 광고 " + n;
                icon = bitmap(0xFFE53935, 64, 64);
                cover = bitmap(n % 2 == 0 ? 0xFF1E88E5 : 0xFF43A047, 360, 240);
                listener.onLoad(NativeAdItem.this);
            }
        });
    }

    private static Bitmap bitmap(int color, int width, int height) {
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    public Bitmap getIconImage() {
        return icon;
    }

    public String getDescription() {
        return description;
    }

    public Bitmap getCoverImage() {
        return cover;
    }

    public void attachLayout(ViewGroup layout) {
        layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                listener.onClick();
            }
        });
        listener.onShow();
    }
}
