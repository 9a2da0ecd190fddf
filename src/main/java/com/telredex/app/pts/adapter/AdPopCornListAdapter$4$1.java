package com.telredex.app.pts.adapter;

import android.app.Activity;

import kr.mirino.phoneusage.datastore.AdpopcornManager;
import kr.mirino.phoneusage.datastore.util.TNKManager;

class AdPopCornListAdapter$4$1 implements Runnable {
  final AdPopCornListAdapter$4 outer;

  AdPopCornListAdapter$4$1(AdPopCornListAdapter$4 outer) {
      this.outer = outer;
  }

  /**
   * Runs off the UI thread. Both network requests happen here, and each outcome is posted back
   * with runOnUiThread.
   */
  @Override
  public void run() {
      if (AdpopcornManager.checkAppInstalled(outer.adapter.mFragment.getActivity(), outer.item.app_pkg)) {
        outer.adapter.mFragment.getActivity().runOnUiThread(new AdPopCornListAdapter$4$1$1(this));
      } else {
        TNKManager.JoinQueryResponse queryResponse = TNKManager.requestJoinQuery(outer.adapter.mFragment.getActivity(), outer.item.app_id);
        if (queryResponse == null) {
            // The activity is read after the network call and is null once the fragment is detached.
            Activity activity = outer.adapter.mFragment.getActivity();
            if (activity != null)
                activity.runOnUiThread(new AdPopCornListAdapter$4$1$2(this));
        } else if ("S".equals(queryResponse.ret_cd) || "T".equals(queryResponse.ret_cd)) {
            TNKManager.JoinResponse joinResponse = TNKManager.requestJoin(outer.adapter.mFragment.getActivity(), outer.item.app_id);
            // The activity is read after the network call. The catch covers getActivity returning
            // null once the fragment is detached.
            try {
            	Activity activity = outer.adapter.mFragment.getActivity();
                if (joinResponse == null) {
                    activity.runOnUiThread(new AdPopCornListAdapter$4$1$3(this, activity));
                } else {
                    activity.runOnUiThread(new AdPopCornListAdapter$4$1$4(this, queryResponse, joinResponse));
                }
            } catch(Exception e) {}
        }
    }
  }
}
