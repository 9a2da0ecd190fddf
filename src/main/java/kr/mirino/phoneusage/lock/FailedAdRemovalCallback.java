/*
 * Removes the attached Cauly ad view and reports the failure to the lock view's listener.
 */
package kr.mirino.phoneusage.lock;

import android.os.Handler;
import android.os.Message;

class FailedAdRemovalCallback implements Handler.Callback {
    final LockAdView lockAdView;

    FailedAdRemovalCallback(LockAdView lockAdView) {
        this.lockAdView = lockAdView;
    }

    public boolean handleMessage(Message message) {
        if ((lockAdView.caulyAdView != null) && (lockAdView.caulyAdView.getParent() != null)) {
            try {
                // If removal throws, the exception is swallowed and onFailedAd is skipped. The
                // reference is still cleared, so a later message does nothing.
                lockAdView.removeView(lockAdView.caulyAdView);
                if (lockAdView.listener != null) {
                    lockAdView.listener.onFailedAd();
                }
            } catch (Exception e) {
            }
            lockAdView.caulyAdView = null;
        }
        return false;
    }
}
