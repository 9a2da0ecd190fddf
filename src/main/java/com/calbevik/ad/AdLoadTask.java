/*
 * Runs the blocking AdLoader.load on a background thread. Back on the UI thread, it then either
 * reports the failure to the listener or replaces the view's AdWebView with a new one built from
 * the loaded data. It reads and writes AdView's package-private fields directly, so its result
 * depends on the view's state at the moment the load finishes.
 */
package com.calbevik.ad;

import android.os.AsyncTask;

/**
 * 広告の取得とその後の表示を行うタスク
 *
 */
class AdLoadTask extends AsyncTask<Void, Void, Void> {
  private final AdView adView;

  AdLoadTask(AdView adView) {
    this.adView = adView;
  }

  @Override
  protected Void doInBackground(Void... voids) {
    // The network fetches happen here, off the main thread; the results land in the loader's
    // fields, not in the return value.
    this.adView.adLoader.load();
    return null;
  }

  @Override
  protected void onPostExecute(Void v) {
    if (!this.adView.adLoader.isReady()) {
      // Adの読み込みに失敗
      if (this.adView.listener != null) {
        // isNoFill is true only when a response arrived with result false. Any other not-ready
        // state, including no response at all, becomes INTERNAL_ERROR.
        if (this.adView.adLoader.isNoFill()) {
          // No Fill
          this.adView.listener.onAdLoadFailed(AdListener.ErrorCode.NO_FILL);
        } else {
          // タイムアウトやexception等その他のエラー
          this.adView.listener.onAdLoadFailed(AdListener.ErrorCode.INTERNAL_ERROR);
        }
      }
      return;
    }
    // 前回のwebViewが残っていたらそれを消す
    if (this.adView.webView != null) {
      // The old web view is removed and destroyed before a new one is created, so the view holds
      // at most one AdWebView child from this path.
      this.adView.removeView(this.adView.webView);
      this.adView.webView.destroy();
      this.adView.webView = null;
    }
    // Adを読み込み終わったことを通知
    if (this.adView.listener != null) {
      this.adView.listener.onAdLoaded();
    }
    // 表示中ならバナーを表示
    this.adView.webView = new AdWebView(this.adView.context, this.adView.adLoader, this.adView.adjustSize, this.adView.listener);
    // If the window is not visible, the new web view is only stored, and onWindowVisibilityChanged
    // decides later whether to attach it.
    if (this.adView.visibility == AdView.VISIBLE) {
      this.adView.attachAdView();
    }
  }

}
