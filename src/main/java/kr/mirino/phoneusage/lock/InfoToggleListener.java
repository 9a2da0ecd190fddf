/*
 * Toggles the settings layout. A layout that is INVISIBLE is treated as hidden and becomes
 * VISIBLE.
 */
package kr.mirino.phoneusage.lock;

import android.view.View;

 class InfoToggleListener implements View.OnClickListener {
    final ChargeScreenLockView lockView;
    
    InfoToggleListener(ChargeScreenLockView lockView)
    {
      this.lockView = lockView;
    }
    
    public void onClick(View view)
    {
      if (lockView.settingLayout.getVisibility() == View.VISIBLE) {
        lockView.settingLayout.setVisibility(View.GONE);
      } else {
        lockView.settingLayout.setVisibility(View.VISIBLE);
      }
    }
  }
