/*
 * Shows the Facebook native ad held in fbBalanceAd. It mirrors FacebookAdListener but uses its own
 * view field and ad kind. Loaded callbacks for other Ad objects are ignored. The layout is
 * inflated once and refilled on each load. The refresh is rescheduled 2000 ms later and the
 * receive time is stored.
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

 class SecondaryFacebookAdListener implements AdListener {
    final LockAdView lockAdView;

    SecondaryFacebookAdListener(LockAdView lockAdView) {
        this.lockAdView = lockAdView;
    }

    public void onAdClicked(Ad ad) {
        if (lockAdView.listener != null) {
            lockAdView.listener.onAdClicked();
        }
    }

    public void onAdLoaded(Ad ad) {
        // The check compares object identity, so only the ad held in fbBalanceAd is handled here,
        // even though this listener shares its callback shape with the eCPM listener.
        if (ad == lockAdView.fbBalanceAd) {
            lockAdView.removeAdViews(LockAdView.AD_KIND_FB_BALANCE);
            if (lockAdView.fbBalanceAdView == null) {
                lockAdView.fbBalanceAdView = LayoutInflater.from(lockAdView.getContext()).inflate(R.layout.view_lock_ad_view, null);
                ((TextView) lockAdView.fbBalanceAdView.findViewById(R.id.txt_title)).setTextColor(lockAdView.adTitleColor);
                lockAdView.addView(lockAdView.fbBalanceAdView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                // This runs only on the first inflation. If isAdNoExist is then true, the lock
                // view's listener gets onFailedAd.
                if ((lockAdView.isAdNoExist()) && (lockAdView.listener != null)) {
                    lockAdView.listener.onFailedAd();
                }
            }
            ImageView descImage = (ImageView) lockAdView.fbBalanceAdView.findViewById(R.id.img_desc);
            ImageView iconImage = (ImageView) lockAdView.fbBalanceAdView.findViewById(R.id.img_icon);
            // A failure while setting the text is ignored, so the images still load and the view
            // is still registered.
            try {
                ((TextView) lockAdView.fbBalanceAdView.findViewById(R.id.btn_download)).setText(R.string.goto_direct);
                ((TextView) lockAdView.fbBalanceAdView.findViewById(R.id.txt_title)).setText(lockAdView.fbBalanceAd.getAdTitle());
            } catch (Exception e) {
            }
            NativeAd.downloadAndDisplayImage(lockAdView.fbBalanceAd.getAdIcon(), iconImage);
            NativeAd.downloadAndDisplayImage(lockAdView.fbBalanceAd.getAdCoverImage(), descImage);
            lockAdView.fbBalanceAd.registerViewForInteraction(lockAdView.fbBalanceAdView);
            // Cancelling before scheduling leaves exactly one pending refresh.
            lockAdView.cancelRefresh();
            lockAdView.scheduleRefresh(2000);
            PrefUtil.save(lockAdView.getContext(), "pref_key_long_last_charge_ad_received", Calendar.getInstance().getTimeInMillis());
        }
    }


    public void onError(Ad ad, AdError error) {
        // On any load error the rotation continues with loadNextAd(false).
        lockAdView.loadNextAd(false);
    }
}
