package com.telredex.app.pts.adapter;

import android.view.View;

import kr.mirino.phoneusage.datastore.util.TNKManager;

class AdPopCornListAdapter$4 implements View.OnClickListener {
    final AdPopCornListAdapter adapter;
    final TNKManager.AdList.List item;

    AdPopCornListAdapter$4(AdPopCornListAdapter adapter, TNKManager.AdList.List item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        // The join query and join are network calls, so they run in AdPopCornListAdapter$4$1 on a
        // new thread.
        new Thread(new AdPopCornListAdapter$4$1(this)).start();
    }
}
