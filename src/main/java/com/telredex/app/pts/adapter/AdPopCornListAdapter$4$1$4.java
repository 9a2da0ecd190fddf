package com.telredex.app.pts.adapter;

import kr.mirino.phoneusage.datastore.util.TNKManager;

class AdPopCornListAdapter$4$1$4 implements Runnable {
  final TNKManager.JoinQueryResponse queryResponse;
  final TNKManager.JoinResponse joinResponse;
  final AdPopCornListAdapter$4$1 outer;

  AdPopCornListAdapter$4$1$4(AdPopCornListAdapter$4$1 outer, TNKManager.JoinQueryResponse queryResponse, TNKManager.JoinResponse joinResponse) {
      this.outer = outer;
      this.queryResponse = queryResponse;
      this.joinResponse = joinResponse;
  }

  @Override
  public void run() {
      // An actn_id of "0" leads to the install-check dialog. Any other value, including null,
      // leads to the action-check dialog, which also receives the query response.
      if ("0".equals(this.queryResponse.actn_id)) {
          TNKManager.showInstallCheckDialog(this.outer.outer.adapter.mFragment.getActivity(), this.outer.outer.item, this.joinResponse, this.outer.outer.adapter.mFragment.getAdHeight());
      } else {
          TNKManager.showActionCheckDialog(this.outer.outer.adapter.mFragment.getActivity(), this.outer.outer.item, this.joinResponse, this.queryResponse, this.outer.outer.adapter.mFragment.getAdHeight());
      }
  }
}
