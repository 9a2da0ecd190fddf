/*
 * Routes events from the lock screen's ad view into ChargeScreenLockView. A click on an ad counts
 * as an unlock. A failed load hides the ad container and a received ad shows it again. The refresh
 * flag is passed straight through to the lock view.
 */
package kr.mirino.phoneusage.lock;

import android.view.View;

import java.util.Calendar;

import kr.mirino.phoneusage.PrefUtil;

 class AdEventAdapter implements LockAdView.LockAdListener {
    final ChargeScreenLockView lockView;
    
    AdEventAdapter(ChargeScreenLockView lockView)
    {
      this.lockView = lockView;
    }
    
    /**
     * Follows the same three steps as a successful swipe in SwipeUnlockTouchListener: notify
     * unlock, mark the ad for refresh next time, and store the unlock time.
     */
    public void onAdClicked()
    {
      if (lockView.screenLockListener != null) {
        lockView.screenLockListener.onUnlock();
      }
      if (lockView.lockAdView != null) {
        lockView.lockAdView.refreshAdNextTime();
      }
      PrefUtil.save(lockView.getContext(), "pref_key_long_last_unlock_time", Calendar.getInstance().getTimeInMillis());
    }
    
    public void onFailedAd()
    {
      if (lockView.adContainer != null) {
        // INVISIBLE rather than GONE keeps the container's layout space, so the screen does not
        // shift when an ad fails.
        lockView.adContainer.setVisibility(View.INVISIBLE);
      }
    }
    
    public void onReceivedAd()
    {
      if (lockView.adContainer != null)
      {
        lockView.adContainer.setVisibility(View.VISIBLE);
        if (lockView.isRefreshAd) {
          // Message 0 goes to adHandler only while isRefreshAd is set, which is the value
          // onRefresh stores.
          lockView.adHandler.sendEmptyMessage(0);
        }
      }
    }
    
    public void onRefresh(boolean refresh)
    {
      lockView.setRefreshAd(refresh);
    }
  }
