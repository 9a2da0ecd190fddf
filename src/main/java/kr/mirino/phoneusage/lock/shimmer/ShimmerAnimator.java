/*
 * Runs one endless ObjectAnimator per instance that drives a ShimmerTextView's gradientX from 0 to
 * 1, cancelling any earlier run before starting the next.
 */
package kr.mirino.phoneusage.lock.shimmer;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;

/**
 * Sweeps a ShimmerTextView's highlight across it, over and over.
 */
public class ShimmerAnimator {
    private long duration = 1500;
    private ObjectAnimator animator;

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void start(ShimmerTextView view) {
        if (animator != null) {
            animator.cancel();
        }
        // The property name makes ObjectAnimator call setGradientX, so that setter must keep its
        // name and stay public.
        animator = ObjectAnimator.ofFloat(view, "gradientX", 0f, 1f);
        animator.setDuration(duration);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.start();
    }
}
