package com.telredex.app.pts.adapter;

import android.widget.Toast;

import demo.galmoori.datausage.R;

class AdPopCornListAdapter$4$1$1 implements Runnable {
  final AdPopCornListAdapter$4$1 outer;

  AdPopCornListAdapter$4$1$1(AdPopCornListAdapter$4$1 outer) {
      this.outer = outer;
  }

  @Override
  public void run() {
      // Posted with runOnUiThread when the target package is already installed, so no points can
      // be earned.
      Toast.makeText(this.outer.outer.adapter.mFragment.getActivity(), R.string.already_installed_app_cannot_take_point, Toast.LENGTH_SHORT).show();
  }
}
