/*
 * Broadcast receiver that AdView registers for screen-off and user-present events while it is
 * attached. It hands the matching AdView action to a Runnable posted through a Handler.
 */
package com.calbevik.ad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;

/**
 * 画面点灯・消灯受信
 *
 */
class ScreenStateReceiver extends BroadcastReceiver {
  final AdView adView;

  ScreenStateReceiver(AdView adView) {
    this.adView = adView;
  }
  @Override
  public void onReceive(Context context, Intent intent) {
    // A view with visibility -1, meaning no window callback yet, is also ignored.
    if (!this.adView.started || adView.visibility != View.VISIBLE) {
      // 前面にいなければ無視
      return;
    }
    if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
      // A Handler created with no arguments binds to the receiving thread's looper, which is the
      // main thread for a receiver registered without a handler, so the removal runs later on the
      // UI thread.
      new Handler().post(new ScreenOffTask(this));
    } else if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
      new Handler().post(new UserPresentTask(this));
    }
  }
}
