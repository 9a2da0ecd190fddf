/*
 * Owns one AdFetcher and keeps the most recent response and image it fetched, so the view classes
 * can check readiness and read the ad data after a load. load performs the two network steps in
 * order, and isReady and isNoFill classify the outcome afterwards.
 */
package com.calbevik.ad;

import android.content.Context;

/**
 * 広告の取得処理と取得結果を保持するクラス
 *
 */
public class AdLoader {
    private final String TAG = AdLoader.class.getName();
    AdFetcher fetcher;
    AdResponse response;
    AdImage image;

    /**
     * テストモード指定で、フェッチャーの生成
     *
     */
    public AdLoader(Context context, String placementId, boolean enableTestMode) {
        this.fetcher = new AdFetcher(context, placementId, enableTestMode);
    }

    /**
     * 広告情報と画像の取得
     *
     */
    void load() {
        if (this.fetcher != null) {
            // 広告情報のリクエスト（呼び出し元はAdLoadTask）
            this.response = this.fetcher.fetchResponse();
            // The image is fetched only for a response that passes isValid; otherwise image keeps
            // whatever an earlier load left there.
            if (this.response != null && this.response.isValid()) {
                // 画像をリクエストし、dataUriを生成
                this.image = this.fetcher.fetchImage(this.response);
            }
        }
    }

    AdFetcher getFetcher() {
        return this.fetcher;
    }

    AdResponse getResponse() {
        return this.response;
    }

    AdImage getImage() {
        return this.image;
    }

    /**
     * A page can be built only when all of these are present: a valid response, an image with a
     * data URI and a nonzero size, and a request URL from the fetcher.
     */
    boolean isReady() {
        return (
            this.response != null &&
            this.response.isValid() &&
            this.image != null &&
            this.image.getDataUri() != null &&
            this.image.getWidth() != 0 &&
            this.image.getHeight() != 0 &&
            this.fetcher != null &&
            this.fetcher.getRequestUrl() != null
        );
    }

    /**
     * A null response, from a network or HTTP failure, does not count as no fill.
     */
    boolean isNoFill() {
        // レスポンスのresultがfalseならNo Fill
        return (this.response != null && !this.response.isSuccess());
    }

}
