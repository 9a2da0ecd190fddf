// Stand-in for the InMobi 5.x SDK's com.inmobi.ads.InMobiNative; only what the app calls. load()
// "loads" asynchronously on the main looper: the ad content is a JSON string (title, icon and
// screenshot URLs on the ad server, landing URL), then onAdLoadSucceeded, or onAdLoadFailed (no
// fill) when the system property standin.nofill lists "inmobi". Nothing is fetched or rendered.
package com.inmobi.ads;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.Arrays;
import java.util.Map;

public final class InMobiNative {

    public interface NativeAdListener {
        void onAdDismissed(InMobiNative nativeAd);

        void onAdDisplayed(InMobiNative nativeAd);

        void onAdLoadFailed(InMobiNative nativeAd, InMobiAdRequestStatus status);

        void onAdLoadSucceeded(InMobiNative nativeAd);

        void onUserLeftApplication(InMobiNative nativeAd);
    }

    private static int served;

    private final long placementId;
    private final NativeAdListener listener;
    private String adContent;
    private String landingUrl;
    private View boundView;

    public InMobiNative(long placementId, NativeAdListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (Arrays.asList(System.getProperty("standin.nofill", "").split(",")).contains("inmobi")) {
                    listener.onAdLoadFailed(InMobiNative.this, new InMobiAdRequestStatus("NO_FILL"));
                    return;
                }
                int n = ++served;
                String img = "http://ads.example:202/img/";
                landingUrl = "http://ads.example:202/landing/inmobi/" + placementId + "/" + n;
                adContent = "{\"title\":\"InMobi 광고 " + n + "\",\"icon\":{\"url\":\"" + img + "inmobi_icon.png\"},"
                        + "\"screenshots\":{\"url\":\"" + img + "inmobi_cover.png\"},\"landingURL\":\"" + landingUrl + "\"}";
                listener.onAdLoadSucceeded(InMobiNative.this);
            }
        });
    }

    /** Ties the ad to the view that shows it (the SDK counts its impression there). */
    public static void bind(View view, InMobiNative nativeAd) {
        nativeAd.boundView = view;
    }

    public Object getAdContent() {
        return adContent;
    }

    /** Opens the landing page in the browser, so the user leaves the app. */
    public void reportAdClickAndOpenLandingPage(Map<String, String> params) {
        if (boundView != null && landingUrl != null) {
            boundView.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(landingUrl))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            listener.onUserLeftApplication(this);
        }
    }
}
