package com.telredex.app.pts.adapter;

import android.app.Activity;
import android.widget.Toast;

class AdPopCornListAdapter$4$1$3 implements Runnable {
  final Activity activity;
  final AdPopCornListAdapter$4$1 outer;

  AdPopCornListAdapter$4$1$3(AdPopCornListAdapter$4$1 outer, Activity activity) {
      this.outer = outer;
      this.activity = activity;
  }

  @Override
  public void run() {
      // Uses the activity captured before posting. requestJoin returned null, as a failed join query
      // does, so the same network message is shown.
      Toast.makeText(this.activity, "네트워크가 불안정합니다. 잠시 후 다시 시도해주세요 :(", Toast.LENGTH_SHORT).show();
  }
}
