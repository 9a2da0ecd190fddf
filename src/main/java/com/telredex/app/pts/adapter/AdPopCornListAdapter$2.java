package com.telredex.app.pts.adapter;

import android.view.View;

import kr.mirino.phoneusage.popup.PopupManager;

class AdPopCornListAdapter$2 implements View.OnClickListener {
    final AdPopCornListAdapter adapter;

    AdPopCornListAdapter$2(AdPopCornListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        // The ad popup's cancel button closes it.
        PopupManager.hidePopup();
    }
}
