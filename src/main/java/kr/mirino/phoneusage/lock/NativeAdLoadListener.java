/*
 * Handles TNK native ad events for the lock ad view. A load fills one reused layout and hands it
 * to the item. It then stores the item and queues a refresh sooner than the Facebook and InMobi
 * listeners do. A failure moves on with loadNextAd(false).
 */
package kr.mirino.phoneusage.lock;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tnkfactory.ad.NativeAdItem;
import com.tnkfactory.ad.NativeAdListener;

import demo.galmoori.datausage.R;

import java.util.Calendar;

import kr.mirino.phoneusage.PrefUtil;

 class NativeAdLoadListener implements NativeAdListener {
    final LockAdView lockAdView;
    
    NativeAdLoadListener(LockAdView lockAdView)
    {
      this.lockAdView = lockAdView;
    }
    
    public void onClick()
    {
      if (lockAdView.listener != null) {
        lockAdView.listener.onAdClicked();
      }
    }
    
    public void onFailure(int errorCode)
    {
      lockAdView.loadNextAd(false);
    }
    
    public void onLoad(NativeAdItem item)
    {
      lockAdView.removeAdViews(LockAdView.AD_KIND_TNK);
      // The layout is inflated and attached only on the first load. The title colour is not set
      // here.
      if (lockAdView.tnkAdView == null)
      {
        lockAdView.tnkAdView = LayoutInflater.from(lockAdView.getContext()).inflate(R.layout.view_lock_ad_view, null);
        lockAdView.addView(lockAdView.tnkAdView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
      }
      ((ImageView)lockAdView.tnkAdView.findViewById(R.id.img_icon)).setImageBitmap(item.getIconImage());
      ((TextView)lockAdView.tnkAdView.findViewById(R.id.txt_title)).setText(item.getDescription());
      ((ImageView)lockAdView.tnkAdView.findViewById(R.id.img_desc)).setImageBitmap(item.getCoverImage());
      // attachLayout hands the filled view to the item. Clicks are reported back through onClick.
      item.attachLayout((ViewGroup)lockAdView.tnkAdView);
      lockAdView.tnkNativeAd = item;
      PrefUtil.save(lockAdView.getContext(), "pref_key_long_last_charge_ad_received", Calendar.getInstance().getTimeInMillis());
      lockAdView.cancelRefresh();
      // The refresh is rescheduled 300 ms later, against 2000 ms after Facebook or InMobi loads.
      lockAdView.scheduleRefresh(300);
    }
    
    public void onShow() {}
  }
