/*
 * A transparent, non-scrolling, non-zooming WebView with JavaScript enabled that renders one ad as
 * a small HTML page. The constructor takes the loader's image and decides whether to scale it.
 * computeLayoutParams must run before loadAd, because it sets the adWidth and adHeight written
 * into the page. Navigation from the page goes through AdWebViewClient, which turns the echo URLs
 * into listener callbacks and opens other links outside the app.
 */
package com.calbevik.ad;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

/**
 * 広告表示用のWebView
 *
 */
public class AdWebView extends WebView {
    private final String TAG = AdWebView.class.getName();
    private final String baseUrl = "https://ads.example/";
    private final String scriptUrl = "https://cdn.ads.example/js/1.0.0/rotate.js";
    private final String successUrl = "https://ads.example/0/echo/200";
    private final String invalidRequestUrl = "https://ads.example/0/echo/400";
    private final String noFillUrl = "https://ads.example/0/echo/404";
    private final String errorUrl = "https://ads.example/0/echo/500";
    Context context;
    AdImage image;
    int adWidth;
    int adHeight;
    boolean fixedSize;

    @SuppressLint({ "SetJavaScriptEnabled", "NewApi", })
    public AdWebView(Context context, AdLoader adLoader, boolean adjustSize, AdListener listener) {
        super(context);
        this.context = context;
        // The image must be non-null here; AdLoadTask builds this view only after the loader
        // reports ready.
        this.image = adLoader.getImage();
        // Reads this.context and this.image, so it must come after both are assigned.
        this.fixedSize = shouldUseFixedSize(adjustSize);
        // WebViewの機能設定
        this.setVerticalScrollBarEnabled(false);
        this.setHorizontalScrollBarEnabled(false);
        this.getSettings().setJavaScriptEnabled(true);
        this.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // zoom系無効
        this.getSettings().setSupportZoom(false);
        this.getSettings().setBuiltInZoomControls(false);
        // viewport関連の挙動を無効化
        this.getSettings().setUseWideViewPort(false);
        this.getSettings().setLoadWithOverviewMode(false);
        // WebViewを透明にして他のViewが見えるようにする
        this.setBackgroundColor(Color.TRANSPARENT);
        this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        this.setWebViewClient(new AdWebViewClient(this, listener));
    }

    /**
     * バナーサイズを画面幅に合わせて調整するかの判定
     *
     */
    private boolean shouldUseFixedSize(boolean adjustSize) {
        if (adjustSize && this.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // setAdjustSize有効かつ縦向きの場合のみ値調整
            int imageWidth = this.image.getWidth();
            int imageHeight = this.image.getHeight();
            // 対応するバナーサイズの場合のみ調整する
            if (imageWidth == 320 && imageHeight == 50 ||
                imageWidth == 320 && imageHeight == 100 ||
                imageWidth == 300 && imageHeight == 100 ||
                imageWidth == 300 && imageHeight == 250) {
                return true;
            }
        }
        // Any other size, landscape orientation, or adjustSize off keeps the ad at its declared
        // size with no scaling.
        return false;
    }

    /**
     * dpiや縦横モードによる画像サイズの決定とレイアウトパラメータ（RelativeLayout）の計算
     *
     */
    RelativeLayout.LayoutParams computeLayoutParams() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager)this.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
        float density = displayMetrics.density;
        RelativeLayout.LayoutParams layoutParams;
        if (this.fixedSize) {
            // 調整する場合、dpiと画面幅から拡大率を算出する（最大1.5倍）
            float widthRatio = Math.min((float)displayMetrics.widthPixels / (320.0f * density), 1.5f);
            this.adWidth = (int)(this.image.getWidth() * widthRatio + 0.5f);
            this.adHeight = (int)(this.image.getHeight() * widthRatio + 0.5f);
            // In the scaled case the page sizes the image, and the web view wraps its content.
            layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        } else {
            this.adWidth = this.image.getWidth();
            this.adHeight = this.image.getHeight();
            // 画像サイズに1dp分の余白を加える
            layoutParams = new RelativeLayout.LayoutParams((int)(this.adWidth * density + 0.5f + 1f * density), (int)(this.adHeight * density + 0.5f + 1f * density));
        }
        return layoutParams;
    }

    /**
     * WebViewに画像を読み込む
     *
     */
    void loadAd(AdLoader adLoader) {
        // The view, click and image values are HTML-escaped before they go into attributes. The
        // view URL is loaded by an image placed far off-screen, and the click URL wraps the
        // visible image. The rotation window and the request URL are set as script variables
        // before the rotation script loads. The history URL is empty.
        this.loadDataWithBaseURL(this.baseUrl, String.format("<html><head><meta name=\"viewport\" content=\"width=device-width,initial-scale=1.0\" /></head><body style=\"margin:0px;padding:0px;\"><style type=\"text/css\"> * { -webkit-tap-highlight-color: rgba(0, 0, 0, 0); } </style><img src=\"%s\" id=\"view\" style=\"position:absolute;left:-9999px;\"/><a href=\"%s\" id=\"click\"><img src=\"%s\" id=\"image\" width=\"%s\" height=\"%s\" /></a><script type=\"text/javascript\">var rotation_window=%d;var touch_url=\"%s\";</script><script src=\"%s\"></script></body></html>", TextUtils.htmlEncode(adLoader.getResponse().getViewUrl()), TextUtils.htmlEncode(adLoader.getResponse().getClickUrl()), TextUtils.htmlEncode(adLoader.getImage().getDataUri()), this.adWidth, this.adHeight, adLoader.getResponse().getRotationWindow(), adLoader.getFetcher().getRequestUrl(), this.scriptUrl), "text/html", "UTF-8", "");
    }

}
