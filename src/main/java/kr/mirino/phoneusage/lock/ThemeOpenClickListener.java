/*
 * Opens the theme storage screen and then unlocks the lock screen.
 */
package kr.mirino.phoneusage.lock;

import android.content.Intent;
import android.view.View;

class ThemeOpenClickListener implements View.OnClickListener {
    final ChargeScreenLockView lockView;

    ThemeOpenClickListener(ChargeScreenLockView lockView) {
        this.lockView = lockView;
    }

    public void onClick(View view) {
        lockView.settingLayout.setVisibility(View.GONE);
        Intent intent = new Intent(lockView.getContext(), ChargeLockThemeStorageActivity.class);
        // NEW_TASK allows the start from a non-Activity context. CLEAR_TOP with SINGLE_TOP reuses
        // an existing instance instead of stacking another.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        lockView.getContext().startActivity(intent);
        if (lockView.screenLockListener != null) {
            lockView.screenLockListener.onUnlock();
        }
    }
}
