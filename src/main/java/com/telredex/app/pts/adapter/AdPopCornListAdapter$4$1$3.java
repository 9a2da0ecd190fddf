package com.telredex.app.pts.adapter;

import android.app.Activity;
import android.widget.Toast;

import demo.galmoori.datausage.R;

class AdPopCornListAdapter$4$1$3 implements Runnable {
  final Activity activity;
  final AdPopCornListAdapter$4$1 outer;

  AdPopCornListAdapter$4$1$3(AdPopCornListAdapter$4$1 outer, Activity activity) {
      this.outer = outer;
      this.activity = activity;
  }

  @Override
  public void run() {
      // Uses the activity captured before posting. It reuses the already-installed message when
      // requestJoin returned null.
      Toast.makeText(this.activity, R.string.already_installed_app_cannot_take_point, Toast.LENGTH_SHORT).show();
  }
}
