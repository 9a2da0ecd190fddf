/*
 * Toggles the charge status popup.
 */
package kr.mirino.phoneusage.lock;

import android.view.View;

import demo.galmoori.datausage.R;

 class ChargeStatusToggleListener implements View.OnClickListener {
    final ChargeScreenLockView lockView;
    
    ChargeStatusToggleListener(ChargeScreenLockView lockView)
    {
      this.lockView = lockView;
    }
    
    public void onClick(View view)
    {
      if (lockView.findViewById(R.id.layout_charge_status_popup).getVisibility() == View.VISIBLE)
      {
        lockView.findViewById(R.id.layout_charge_status_popup).setVisibility(View.GONE);
      }
      else
      {
        // Opening this popup closes the trickle charge popup. Together with
        // TrickleChargeStatusToggleListener, this keeps one click from leaving both popups open.
        lockView.findViewById(R.id.layout_charge_status_popup).setVisibility(View.VISIBLE);
        lockView.findViewById(R.id.layout_trickle_charge_status_popup).setVisibility(View.GONE);
      }
    }
  }
