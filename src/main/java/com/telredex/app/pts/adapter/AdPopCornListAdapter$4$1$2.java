package com.telredex.app.pts.adapter;

import android.widget.Toast;

class AdPopCornListAdapter$4$1$2 implements Runnable {
  final AdPopCornListAdapter$4$1 outer;

  AdPopCornListAdapter$4$1$2(AdPopCornListAdapter$4$1 outer) {
      this.outer = outer;
  }

  @Override
  public void run() {
      // Posted to the UI thread when the join query returned null.
      Toast.makeText(this.outer.outer.adapter.mFragment.getActivity(), "네트워크가 불안정합니다. 잠시 후 다시 시도해주세요 :(", Toast.LENGTH_SHORT).show();
  }
}
