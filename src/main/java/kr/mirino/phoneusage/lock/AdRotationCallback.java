/*
 * Handler callback that advances the ad rotation on each message unless the ad view has been
 * stopped.
 */
package kr.mirino.phoneusage.lock;

import android.os.Handler;
import android.os.Message;

 class AdRotationCallback implements Handler.Callback {
    final LockAdView lockAdView;
    
    AdRotationCallback(LockAdView lockAdView)
    {
      this.lockAdView = lockAdView;
    }
    
    public boolean handleMessage(Message message)
    {
      if (!lockAdView.adStopped)
      {
        lockAdView.loadStep++;
        lockAdView.retryCount++;
        // loadStep and retryCount are incremented before the call, so loadNextAd sees the new
        // step. Returning false lets the Handler's own handleMessage run too.
        lockAdView.loadNextAd(true);
      }
      return false;
    }
  }
