/*
 * Toggles the ad panel between shown and hidden by swapping the arrow icons, their animations and
 * the animation direction.
 */
package kr.mirino.phoneusage.lock;

import android.view.View;

class AnimationToggleListener implements View.OnClickListener {
    final ChargeScreenLockView lockView;

    AnimationToggleListener(ChargeScreenLockView lockView) {
        this.lockView = lockView;
    }

    public void onClick(View view) {
        if (lockView.adShown) {
            lockView.adArrowDown.setVisibility(View.GONE);
            lockView.adArrowUp.setVisibility(View.VISIBLE);
            lockView.downArrowAnimation.stop();
            lockView.upArrowAnimation.start();
            // Both branches reset adRetryCount to 0. This listener does not change adShown itself.
            lockView.adRetryCount = 0;
            lockView.startLockAdAnimation(false);
            return;
        }
        lockView.adArrowDown.setVisibility(View.VISIBLE);
        lockView.adArrowUp.setVisibility(View.GONE);
        lockView.upArrowAnimation.stop();
        lockView.downArrowAnimation.start();
        lockView.startLockAdAnimation(true);
        lockView.adRetryCount = 0;
    }
}
