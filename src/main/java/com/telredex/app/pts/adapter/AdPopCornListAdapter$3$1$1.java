package com.telredex.app.pts.adapter;

import android.util.Log;
import android.widget.Toast;

import demo.galmoori.datausage.R;

import kr.mirino.phoneusage.popup.PopupManager;
import kr.mirino.phoneusage.datastore.AdpopcornManager;

class AdPopCornListAdapter$3$1$1 implements Runnable {
  final AdPopCornListAdapter$3$1 outer;

  AdPopCornListAdapter$3$1$1(AdPopCornListAdapter$3$1 outer) {
      this.outer = outer;
  }

  @Override
  public void run() {
      // CampaignType "0" checks the package first. If it is installed, only a toast appears and
      // the popup stays open. A null CampaignType throws here.
      if (this.outer.outer.item.CampaignType.equals("0")) {
          if (AdpopcornManager.checkAppInstalled(this.outer.outer.adapter.mFragment.getActivity(), this.outer.outer.item.PackageName)) {
              Toast.makeText(this.outer.outer.adapter.mFragment.getActivity(), R.string.already_installed_app_cannot_take_point, Toast.LENGTH_SHORT).show();
          } else {
            AdpopcornManager.showInstallcheckDialog(this.outer.outer.adapter.mFragment.getActivity(), this.outer.outer.item, this.outer.outer.adapter.mFragment.getAdHeight());
          }
      } else if (this.outer.outer.item.CampaignType.equals("1")) {
          AdpopcornManager.showActionCheckDialog(this.outer.outer.adapter.mFragment.getActivity(), this.outer.outer.item);
          PopupManager.hidePopup();
      } else if (this.outer.outer.item.CampaignType.equals("2")) {
          AdpopcornManager.openBrowser(this.outer.outer.adapter.mFragment.getActivity(), this.outer.outer.item.RedirectURL);
          PopupManager.hidePopup();
      } else if (this.outer.outer.item.CampaignType.equals("3")) {
          AdpopcornManager.openBrowser(this.outer.outer.adapter.mFragment.getActivity(), this.outer.outer.item.RedirectURL);
          PopupManager.hidePopup();
      } else {
          AdpopcornManager.openBrowser(this.outer.outer.adapter.mFragment.getActivity(), this.outer.outer.item.RedirectURL);
          PopupManager.hidePopup();
      }
      Log.d("DEV", "?????? " + this.outer.outer.item.CampaignType);
  }
}
