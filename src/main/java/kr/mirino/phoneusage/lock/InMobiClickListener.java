/*
 * Handles a click on the InMobi ad view.
 */
package kr.mirino.phoneusage.lock;

import android.view.View;

import com.inmobi.ads.InMobiNative;

 class InMobiClickListener implements View.OnClickListener {
    final InMobiAdListener adListener;
    final InMobiNative nativeAd;
    
    InMobiClickListener(InMobiAdListener adListener, InMobiNative nativeAd)
    {
      this.adListener = adListener;
      this.nativeAd = nativeAd;
    }
    
    public void onClick(View view)
    {
      if (adListener.lockAdView.listener != null)
      {
        // Both the click report and the landing page open only when the lock view has a listener.
        // Without one, a click does nothing.
        nativeAd.reportAdClickAndOpenLandingPage(null);
        adListener.lockAdView.listener.onAdClicked();
      }
    }
  }
