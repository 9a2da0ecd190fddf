/*
 * Toggles the trickle charge status popup.
 */
package kr.mirino.phoneusage.lock;

import android.view.View;

import demo.galmoori.datausage.R;

 class TrickleChargeStatusToggleListener implements View.OnClickListener {
    final ChargeScreenLockView lockView;
    
    TrickleChargeStatusToggleListener(ChargeScreenLockView lockView)
    {
      this.lockView = lockView;
    }
    
    public void onClick(View view)
    {
      if (lockView.findViewById(R.id.layout_trickle_charge_status_popup).getVisibility() == View.VISIBLE)
      {
        lockView.findViewById(R.id.layout_trickle_charge_status_popup).setVisibility(View.GONE);
      }
      else
      {
        // Opening it closes the charge status popup first. This matches
        // ChargeStatusToggleListener, so a click never opens the second popup while the first
        // stays open.
        lockView.findViewById(R.id.layout_charge_status_popup).setVisibility(View.GONE);
        lockView.findViewById(R.id.layout_trickle_charge_status_popup).setVisibility(View.VISIBLE);
      }
    }
  }
