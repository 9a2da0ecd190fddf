/*
 * Hides the stop-service popup. The lock view is reached through the StopServiceClickListener that
 * opened the popup.
 */
package kr.mirino.phoneusage.lock;

import android.view.View;

import demo.galmoori.datausage.R;

 class CancelStopServiceListener implements View.OnClickListener {
    final StopServiceClickListener stopListener;
    
    CancelStopServiceListener(StopServiceClickListener stopListener)
    {
      this.stopListener = stopListener;
    }
    
    public void onClick(View view)
    {
      stopListener.lockView.findViewById(R.id.layout_stop_service_popup).setVisibility(View.GONE);
    }
  }
