/*
 * Records on the lock view whether the ad panel ended up shown once a slide finishes; vis is fixed
 * per slide when the listener is made, and start, cancel and repeat change nothing.
 */
package kr.mirino.phoneusage.lock;

import com.nineoldandroids.animation.Animator;

/**
 * Marks the ad panel open or shut once its slide ends. The animator argument may be null.
 */
class AdSlideAnimatorListener implements Animator.AnimatorListener {
    final ChargeScreenLockView lockView;
    final boolean vis;

    AdSlideAnimatorListener(ChargeScreenLockView lockView, boolean vis) {
        this.lockView = lockView;
        this.vis = vis;
    }

    public void onAnimationStart(Animator animation) {
    }

    public void onAnimationEnd(Animator animation) {
        lockView.adShown = vis;
    }

    public void onAnimationCancel(Animator animation) {
    }

    public void onAnimationRepeat(Animator animation) {
    }
}
