package com.telredex.app.pts.adapter;

class AdPopCornListAdapter$3$1 implements Runnable {
  final AdPopCornListAdapter$3 outer;

  AdPopCornListAdapter$3$1(AdPopCornListAdapter$3 outer) {
      this.outer = outer;
  }

  @Override
  public void run() {
      // Runs on the click's new thread; the campaign branches run back on the UI thread.
      this.outer.adapter.mFragment.getActivity().runOnUiThread(new AdPopCornListAdapter$3$1$1(this));
  }
}
