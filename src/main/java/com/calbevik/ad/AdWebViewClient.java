/*
 * Intercepts every navigation the ad page tries and never lets the WebView load it itself. Four
 * fixed echo URLs, ending in 200, 400, 404 and 500, become listener callbacks for success, invalid
 * request, no fill and internal error. Any other URL counts as an ad click and is passed to the
 * system in an ACTION_VIEW intent.
 */
package com.calbevik.ad;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 特殊URLに適宜反応するWebViewClient
 *
 */
class AdWebViewClient extends WebViewClient {
    final AdWebView webView;
    final AdListener listener;
    AdWebViewClient(AdWebView webView, AdListener listener) {
        this.webView = webView;
        this.listener = listener;
    }
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // 特殊URLのチェック
        switch (url) {
            // ロードエラー時チェック
            case "https://ads.example/0/echo/400":
                // invalid request
                if (this.listener != null) this.listener.onAdLoadFailed(AdListener.ErrorCode.INVALID_REQUEST);
                break;
            case "https://ads.example/0/echo/404":
                // no-fill
                if (this.listener != null) this.listener.onAdLoadFailed(AdListener.ErrorCode.NO_FILL);
                break;
            case "https://ads.example/0/echo/500":
                // internal error
                if (this.listener != null) this.listener.onAdLoadFailed(AdListener.ErrorCode.INTERNAL_ERROR);
                break;
            case "https://ads.example/0/echo/200":
                // success
                if (this.listener != null) this.listener.onAdLoaded();
                break;
            default:
                if (this.listener != null) this.listener.onAdClicked();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // ContextがActivityでなければ新しいタスクとして起動する
                try {
                    // The cast only tests whether the context is an Activity; starting an activity
                    // from any other context needs FLAG_ACTIVITY_NEW_TASK.
                    Activity owner = (Activity) this.webView.context;
                } catch(ClassCastException e) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                this.webView.context.startActivity(intent);
                break;
        }
        // Returning true tells the WebView the URL was handled, so the ad page itself never
        // navigates away.
        return true;
    }
}
