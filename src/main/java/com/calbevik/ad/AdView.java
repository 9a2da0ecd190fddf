/*
 * A transparent RelativeLayout that hosts one ad web view for a placement and drives its
 * lifecycle. startAd, or the autoStart XML attribute, marks the view started and calls getAd.
 * getAd checks OS support and connectivity before running an AdLoadTask. After that, window
 * visibility changes and screen-off or unlock broadcasts remove the web view or reload the ad,
 * based on the last visibility stored in the visibility field. AdLoadTask, ScreenStateReceiver and
 * its posted tasks read and write this class's package-private fields directly.
 */
package com.calbevik.ad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 広告表示用のView
 *
 */
public class AdView extends RelativeLayout {

    private final String TAG = AdView.class.getName();
    Context context;
    AdListener listener;
    AdLoader adLoader;
    AdWebView webView;
    private BroadcastReceiver screenReceiver;
    boolean adjustSize = false;
    /**
     * -1 means no window visibility has been seen yet; after the first callback it holds the last
     * value reported.
     */
    int visibility = -1;
    /**
     * Set by startAd; until then, visibility changes only update the stored visibility, and
     * ScreenStateReceiver ignores screen broadcasts.
     */
    boolean started = false;

    public AdView(Context context, String placementId) {
        super(context);
        initialize(context, placementId, false, false, false);
    }

    public AdView(Context context, String placementId, boolean enableTestMode) {
        super(context);
        initialize(context, placementId, enableTestMode, false, false);
    }

    public AdView(Context context, String placementId, boolean enableTestMode, boolean setAdjustSize) {
        super(context);
        initialize(context, placementId, enableTestMode, false, setAdjustSize);
    }

    /**
     * Reads attributes with no namespace; a missing placementId makes initialize throw
     * IllegalArgumentException.
     */
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(
                context,
                attrs.getAttributeValue(null, "placementId"),
                attrs.getAttributeBooleanValue(null, "isTest", false),
                attrs.getAttributeBooleanValue(null, "autoStart", false),
                attrs.getAttributeBooleanValue(null, "isAdjustSize", false)
        );
    }

    /**
     * 広告取得処理
     *
     */
    final synchronized void getAd() {
        // Unsupported OS and no network are reported to the listener right away, on the calling
        // thread; a success or a later failure comes from AdLoadTask.onPostExecute.
        if (!AdUtils.isSdkSupported()) {
            // このOSではサポート外
            if (this.listener != null) {
                this.listener.onAdLoadFailed(AdListener.ErrorCode.INTERNAL_ERROR);
            }
        } else if (!AdUtils.isNetworkAvailable(this.context)) {
            // ネットワークに接続されていない
            if (this.listener != null) {
                this.listener.onAdLoadFailed(AdListener.ErrorCode.NETWORK_ERROR);
            }
        } else {
            // Each call starts a new task; nothing here cancels or waits for a task that is
            // already running.
            new AdLoadTask(this).execute();
        }
    }

    /**
     * 初期化処理
     *
     */
    private void initialize (Context context, String placementId, boolean enableTestMode, boolean autoStart, boolean setAdjustSize) {
        if (placementId == null) {
            throw new IllegalArgumentException("placementId must not be null");
        }
        this.context = context;
        this.adjustSize = setAdjustSize;
        setBackgroundColor(Color.TRANSPARENT);
        // The loader gets the application context, while the view keeps the original context for
        // registering receivers and building web views.
        this.adLoader = new AdLoader(this.context.getApplicationContext(), placementId, enableTestMode);
        // autoStart指定時のみ自動起動する
        if (autoStart) {
            // With autoStart the load begins during construction, before setAdListener can be
            // called, so an immediate failure from getAd reaches no listener.
            startAd();
        }
    }

    /**
     * AdをViewに埋め込む
     *
     */
    final synchronized void attachAdView() {
        // まだ追加されていない場合のみ追加する
        if (this.indexOfChild(this.webView) == -1) {
            // Layout params must be computed first, because computeLayoutParams sets adWidth and
            // adHeight, which loadAd then writes into the page.
            RelativeLayout.LayoutParams layoutParams = this.webView.computeLayoutParams();
            this.webView.loadAd(this.adLoader);
            this.addView(this.webView, layoutParams);
        }
    }

    /**
     * 表示中のAdをViewから取り除く
     *
     */
    final synchronized void removeAdView() {
        // Does nothing unless the loader is ready and a web view exists.
        if (this.adLoader != null && this.adLoader.isReady() && this.webView != null) {
            this.removeView(this.webView);
            this.webView.destroy();
            this.webView = null;
        }
    }

    /**
     * 画面点灯・消灯時に、バナー取得処理の開始/終了を行う
     *
     */
    @Override
    protected void onAttachedToWindow() {
        // A new receiver is created and registered on every attach and unregistered again on
        // detach.
        registerScreenReceiver();
        super.onAttachedToWindow();
    }
    private void registerScreenReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);     // スクリーンオフ
        filter.addAction(Intent.ACTION_USER_PRESENT);   // スクリーンロック解除
        this.screenReceiver = new ScreenStateReceiver(this);
        this.context.registerReceiver(this.screenReceiver, filter);
    }
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterScreenReceiver();
    }
    private void unregisterScreenReceiver() {
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException,
            // which is only logged.
            this.context.unregisterReceiver(this.screenReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * ウィンドウの表示状態の変化に応じてAdの表示・再取得・除去を行う
     *
     */
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (this.started) {
            // Example with started true: a first callback of VISIBLE attaches a web view that is
            // already loaded; INVISIBLE followed by VISIBLE reloads through getAd; VISIBLE
            // followed by GONE removes the web view.
            if (this.visibility == -1 && visibility == VISIBLE && this.webView != null) {
                // 初回表示時、取得済みのAdを表示
                this.attachAdView();
            } else if (this.visibility != VISIBLE && this.visibility != -1 && visibility == VISIBLE) {
                // 再表示時はAdを取得し直す
                this.getAd();
            } else if (this.visibility == VISIBLE && visibility != VISIBLE) {
                // 非表示になったらAdを取り除く
                this.removeAdView();
            }
        }
        // Recorded even when not started, so once any callback has arrived, the first-display
        // branch no longer applies after a later startAd.
        this.visibility = visibility;
    }
    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * 手動で広告取得処理を開始する
     *
     */
    public void startAd() {
        // Set before getAd so that the visibility and screen handlers act on the events that
        // follow.
        this.started = true;
        this.getAd();
    }

}
