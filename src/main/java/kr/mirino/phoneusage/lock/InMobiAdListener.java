/*
 * Handles InMobi native ad events for the lock ad view. A failure posts a retry onto the view's
 * queue. A success binds the existing inmobiAdView to the ad and fills it from the ad's JSON
 * content, parsed with Gson. It then reattaches the view and reschedules the refresh.
 */
package kr.mirino.phoneusage.lock;

import android.util.Log;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telredex.packet.pts.InmobiNativeAdItem;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiNative;

import demo.galmoori.datausage.R;

import java.util.Calendar;

import kr.mirino.phoneusage.PrefUtil;
import kr.mirino.phoneusage.datastore.util.ImageManager;

import org.json.JSONObject;

 class InMobiAdListener implements InMobiNative.NativeAdListener {
    final LockAdView lockAdView;
    
    InMobiAdListener(LockAdView lockAdView)
    {
      this.lockAdView = lockAdView;
    }
    
    public void onAdDismissed(InMobiNative nativeAd) {}
    
    public void onAdDisplayed(InMobiNative nativeAd) {}
    
    public void onAdLoadFailed(InMobiNative nativeAd, InMobiAdRequestStatus status)
    {
      // View.post runs loadNextAd(false) on the view's thread instead of the SDK callback thread.
      lockAdView.post(new AdLoadFailureRunnable(this));
    }
    
    public void onAdLoadSucceeded(InMobiNative nativeAd)
    {
      if (lockAdView.inmobiAdView != null) {
        // The view is detached first so that it can be added again below without already having a
        // parent.
        lockAdView.removeView(lockAdView.inmobiAdView);
      }
      lockAdView.removeAdViews(LockAdView.AD_KIND_INMOBI);
      try
      {
        // The view passed to bind is never inflated here, so it must already exist.
        InMobiNative.bind(lockAdView.inmobiAdView, nativeAd);
        // The parsed object is discarded. Invalid JSON throws here and skips the Gson parse and
        // view filling.
        new JSONObject((String)nativeAd.getAdContent());
        Gson gson = new Gson();
        lockAdView.inmobiAdItem = gson.fromJson((String)nativeAd.getAdContent(), InmobiNativeAdItem.class);
        ((TextView)lockAdView.inmobiAdView.findViewById(R.id.txt_title)).setTextColor(lockAdView.adTitleColor);
        if ((lockAdView.inmobiAdItem != null) && (lockAdView.inmobiAdView != null))
        {
          ImageView descImage = (ImageView)lockAdView.inmobiAdView.findViewById(R.id.img_desc);
          ImageView iconImage = (ImageView)lockAdView.inmobiAdView.findViewById(R.id.img_icon);
          ((TextView)lockAdView.inmobiAdView.findViewById(R.id.btn_download)).setText(R.string.goto_direct);
          ((TextView)lockAdView.inmobiAdView.findViewById(R.id.txt_title)).setText(lockAdView.inmobiAdItem.title);
          // A missing icon or screenshots object throws here. The catch logs it and the view is
          // not added back.
          ImageManager.getInstance(lockAdView.getContext()).displayImage(lockAdView.inmobiAdItem.icon.url, iconImage);
          ImageManager.getInstance(lockAdView.getContext()).displayImage(lockAdView.inmobiAdItem.screenshots.url, descImage);
          lockAdView.addView(lockAdView.inmobiAdView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
          // Each successful load installs a new click listener bound to that load's nativeAd.
          lockAdView.inmobiAdView.setOnClickListener(new InMobiClickListener(this, nativeAd));
        }
      }
      catch (Exception e)
      {
        Log.d("InMobiAd", "Exception : " + e.toString());
      }
      // These lines follow the catch, so the refresh is scheduled in 2000 ms and the receive time
      // is saved even when parsing or binding failed.
      lockAdView.cancelRefresh();
      lockAdView.scheduleRefresh(2000);
      PrefUtil.save(lockAdView.getContext(), "pref_key_long_last_charge_ad_received", Calendar.getInstance().getTimeInMillis());
    }
    
    public void onUserLeftApplication(InMobiNative nativeAd) {}
  }
