/*
 * Unlocks the screen when a finger lifts far enough from where it went down, measured in a
 * straight line.
 */
package kr.mirino.phoneusage.lock;

import android.view.MotionEvent;
import android.view.View;

import java.util.Calendar;

import kr.mirino.phoneusage.DeviceUtils;
import kr.mirino.phoneusage.PrefUtil;

class SwipeUnlockTouchListener implements View.OnTouchListener {
    final ChargeScreenLockView lockView;

    SwipeUnlockTouchListener(ChargeScreenLockView lockView) {
        this.lockView = lockView;
    }

    public boolean onTouch(View view, MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            // The down point is where the swipe distance is measured from.
            case MotionEvent.ACTION_DOWN:
                lockView.touchDownX = x;
                lockView.touchDownY = y;
                break;
            case MotionEvent.ACTION_UP:
                // unlock once the swipe is longer than 70dp
                if (lockView.distance(lockView.touchDownX, lockView.touchDownY, x, y) > DeviceUtils.PxFromDp(lockView.getContext(), 70.0F)) {
                    if (lockView.screenLockListener != null) {
                        lockView.screenLockListener.onUnlock();
                    }
                    if (lockView.lockAdView != null) {
                        lockView.lockAdView.refreshAdNextTime();
                    }
                    PrefUtil.save(lockView.getContext(), "pref_key_long_last_unlock_time", Calendar.getInstance().getTimeInMillis());
                }
                break;
            default:
                break;
        }

        // Returning true for ACTION_DOWN is what makes the view receive the later ACTION_UP.
        return true;
    }
}
