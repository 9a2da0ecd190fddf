package com.telredex.app.pts.adapter;

import android.view.View;

import kr.mirino.phoneusage.datastore.AdpopcornManager;

class AdPopCornListAdapter$3 implements View.OnClickListener {
    final AdPopCornListAdapter adapter;
    final AdpopcornManager.AdList.List item;

    AdPopCornListAdapter$3(AdPopCornListAdapter adapter, AdpopcornManager.AdList.List item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        // The click work runs on a new thread via AdPopCornListAdapter$3$1, not on the UI thread
        // that delivered the click.
        new Thread(new AdPopCornListAdapter$3$1(this)).start();
    }

}
