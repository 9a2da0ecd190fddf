package com.telredex.app.pts.adapter;

import android.os.Looper;

import kr.mirino.phoneusage.datastore.AdpopcornManager;
import kr.mirino.phoneusage.datastore.util.TNKManager;

class AdPopCornListAdapter$1 implements Runnable {
    final AdPopCornListAdapter adapter;
    AdpopcornManager.AdList.List[] adPopcornList;
    TNKManager.AdList.List[] tnkList;

    AdPopCornListAdapter$1(AdPopCornListAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Runs twice: first on its own thread, where it fetches both lists and posts itself to the UI
     * thread; there it hands the lists to the adapter.
     */
    @Override
    public void run() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            adPopcornList = AdpopcornManager.getAdList(adapter.mFragment.getActivity());
            tnkList = TNKManager.getAdList(adapter.mFragment.getActivity());
            try {
                adapter.mFragment.getActivity().runOnUiThread(this);
            } catch (Exception e) { }
            return;
        }
        adapter.mAdPopcornList = adPopcornList;
        adapter.mTNKList = tnkList;
        adapter.notifyDataSetChanged();
        if (adapter.mDataRefreshListener != null) {
            adapter.mDataRefreshListener.dataRefreshCompleted(adapter);
        }
    }
}
