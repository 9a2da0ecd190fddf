/*
 * Opens the stop-service popup and wires its two buttons.
 */
package kr.mirino.phoneusage.lock;

import android.view.View;

import demo.galmoori.datausage.R;

 class StopServiceClickListener implements View.OnClickListener {
    final ChargeScreenLockView lockView;
    
    StopServiceClickListener(ChargeScreenLockView lockView)
    {
      this.lockView = lockView;
    }
    
    public void onClick(View view)
    {
      lockView.findViewById(R.id.layout_stop_service_popup).setVisibility(View.VISIBLE);
      // Every click installs fresh listeners. setOnClickListener replaces the old ones, so
      // repeated opens do not stack handlers.
      lockView.findViewById(R.id.btn_cancel_stop_service).setOnClickListener(new CancelStopServiceListener(this));
      lockView.findViewById(R.id.btn_ok_stop_service).setOnClickListener(new ConfirmStopServiceListener(this));
    }
  }
