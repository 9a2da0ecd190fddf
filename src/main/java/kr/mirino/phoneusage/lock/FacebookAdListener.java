/*
 * Shows the Facebook native ad held in fbEcpmAd inside the lock ad view. One inflated layout is
 * reused for this ad. After each fill, a refresh is rescheduled and the receive time is recorded.
 * A load error passes control back to loadNextAd(false).
 */
package kr.mirino.phoneusage.lock;

import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;

import demo.galmoori.datausage.R;

import java.util.Calendar;

import kr.mirino.phoneusage.PrefUtil;

 class FacebookAdListener implements AdListener {
    final LockAdView lockAdView;

    FacebookAdListener(LockAdView lockAdView) {
        this.lockAdView = lockAdView;
    }

    public void onAdClicked(Ad ad) {
        if (lockAdView.listener != null) {
            lockAdView.listener.onAdClicked();
        }
    }

    public void onAdLoaded(Ad ad) {
        // The check compares object identity, so a load callback for any other Ad object is
        // ignored.
        if (ad == lockAdView.fbEcpmAd) {
            lockAdView.removeAdViews(LockAdView.AD_KIND_FB_ECPM);
            // The layout is inflated and added only once. Later loads refill the same view.
            if (lockAdView.fbEcpmAdView == null) {
                lockAdView.fbEcpmAdView = LayoutInflater.from(lockAdView.getContext()).inflate(R.layout.view_lock_ad_view, null);
                ((TextView) lockAdView.fbEcpmAdView.findViewById(R.id.txt_title)).setTextColor(lockAdView.adTitleColor);
                lockAdView.addView(lockAdView.fbEcpmAdView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                // isAdNoExist is checked only when the view is first added. In that case the lock
                // view's listener is told the ad failed.
                if ((lockAdView.isAdNoExist()) && (lockAdView.listener != null)) {
                    lockAdView.listener.onFailedAd();
                }
            }
            ImageView descImage = (ImageView) lockAdView.fbEcpmAdView.findViewById(R.id.img_desc);
            ImageView iconImage = (ImageView) lockAdView.fbEcpmAdView.findViewById(R.id.img_icon);
            // Text errors are swallowed so that the images and click registration below still run.
            try {
                ((TextView) lockAdView.fbEcpmAdView.findViewById(R.id.btn_download)).setText(R.string.goto_direct);
                ((TextView) lockAdView.fbEcpmAdView.findViewById(R.id.txt_title)).setText(lockAdView.fbEcpmAd.getAdTitle());
            } catch (Exception e) {
            }
            NativeAd.downloadAndDisplayImage(lockAdView.fbEcpmAd.getAdIcon(), iconImage);
            NativeAd.downloadAndDisplayImage(lockAdView.fbEcpmAd.getAdCoverImage(), descImage);
            // Registering the view lets the SDK track clicks on it, and those clicks come back
            // through onAdClicked.
            lockAdView.fbEcpmAd.registerViewForInteraction(lockAdView.fbEcpmAdView);
            // Any pending refresh is cancelled first, so only one refresh is queued, 2000 ms
            // later.
            lockAdView.cancelRefresh();
            lockAdView.scheduleRefresh(2000);
            PrefUtil.save(lockAdView.getContext(), "pref_key_long_last_charge_ad_received", Calendar.getInstance().getTimeInMillis());
        }
    }

    public void onError(Ad ad, AdError error) {
        // The call is made directly on the SDK's callback thread, unlike the InMobi path, which
        // posts to the view first.
        lockAdView.loadNextAd(false);
    }


}
