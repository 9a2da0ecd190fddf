/*
 * Callback contract through which the ad view, its load task and its web view client report a
 * loaded ad, a failed load with a reason code, and clicks. Every caller in this package checks for
 * a null listener before invoking it.
 */
package com.calbevik.ad;

/**
 * 広告からのイベントを受け取るリスナー
 *
 */
public interface AdListener {
    /**
     * Adを取得したことを通知する
     *
     */
    public void onAdLoaded();
    /**
     * Adの取得に失敗したことを通知する
     *
     */
    public void onAdLoadFailed(ErrorCode errorCode);
    /**
     * Adのクリックを通知する
     *
     */
    public void onAdClicked();
    enum ErrorCode {
        /**
         * 該当する広告が無い
         */
        NO_FILL,
        /**
         * ネットワークに接続されていない
         */
        NETWORK_ERROR,
        /**
         * 不正なリクエスト
         */
        INVALID_REQUEST,
        /**
         * 表示サイズを超えている
         */
        OVER_DISPLAY_SIZE,
        /**
         * それ以外のエラー
         */
        INTERNAL_ERROR
    }
}
