/*
 * Handler callback whose body acts on no message, including what == 1. Returning false lets the
 * Handler's own handleMessage run.
 */
package kr.mirino.phoneusage.lock;

import android.os.Handler;
import android.os.Message;

 class IdleMessageCallback implements Handler.Callback {
    final LockAdView lockAdView;
    
    IdleMessageCallback(LockAdView lockAdView)
    {
      this.lockAdView = lockAdView;
    }
    
    public boolean handleMessage(Message message)
    {
      if (message.what == 1) {}
      return false;
    }
  }
