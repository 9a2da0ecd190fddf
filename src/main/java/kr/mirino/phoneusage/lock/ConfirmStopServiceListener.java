/*
 * Confirms stopping the charge locker.
 */
package kr.mirino.phoneusage.lock;

import android.view.View;

import kr.mirino.phoneusage.PrefUtil;

 class ConfirmStopServiceListener implements View.OnClickListener {
    final StopServiceClickListener stopListener;
    
    ConfirmStopServiceListener(StopServiceClickListener stopListener)
    {
      this.stopListener = stopListener;
    }
    
    public void onClick(View view)
    {
      // The preference is written before the listener is called, and it is written even when no
      // listener is set. This handler does not hide the popup.
      PrefUtil.save(stopListener.lockView.getContext(), "pref_key_bool_use_charge_locker", false);
      if (stopListener.lockView.screenLockListener != null) {
        stopListener.lockView.screenLockListener.onStopFromUserSetting();
      }
    }
  }
