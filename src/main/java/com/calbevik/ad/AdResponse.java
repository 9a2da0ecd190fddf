/*
 * Parses the ad server's JSON into fields and decides whether the ad fits the current screen
 * width. The remaining keys are read only when result is true. Any JSONException, such as one from
 * a missing key, is swallowed and keeps the fields read so far, with fitsScreen still false.
 * isValid then decides whether AdLoader fetches the image.
 */
package com.calbevik.ad;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 広告情報のJSONレスポンス
 *
 */
public class AdResponse {
    private String TAG = AdResponse.class.getName();
    private boolean success = false;
    private boolean fitsScreen = false;
    private String imageUrl;
    private String imageContentType;
    private int width;
    private int height;
    private String clickUrl;
    private String viewUrl;
    private int rotationWindow;

    public AdResponse(String json, Context context) {
        try {
            JSONObject object = new JSONObject(json);
            // If result is missing, getBoolean throws and success stays false, so
            // AdLoader.isNoFill reports no fill.
            this.success = object.getBoolean("result");
            if (this.success) {
                this.imageUrl = object.getString("image_url");
                this.imageContentType = object.getString("image_content_type");
                this.width = object.getInt("width");
                this.height = object.getInt("height");
                this.clickUrl = object.getString("click_url");
                this.viewUrl = object.getString("view_url");
                // 秒からミリ秒に変換
                this.rotationWindow = object.getInt("rotation_window") * 1000;
                DisplayMetrics displayMetrics = new DisplayMetrics();
                ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
                // Width is in dp: a 320-wide ad at density 2.0 needs 640 pixels, so it fits a
                // 720-pixel-wide display but not a 600-pixel one.
                if (this.width * displayMetrics.density <= displayMetrics.widthPixels) {
                    // 画面に収まるかを判定
                    this.fitsScreen = true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the declared content type and size from the JSON, not dimensions measured from the
     * image bytes.
     */
    AdImage toImage(byte[] imageBlob) {
        return new AdImage(imageBlob, this.imageContentType, this.width, this.height);
    }

    /**
     * A response with success true but fitsScreen false is invalid and not a no-fill, so
     * AdLoadTask reports it as INTERNAL_ERROR.
     */
    boolean isValid() {
        return (
            this.success == true &&
            this.fitsScreen == true &&
            this.imageUrl != null &&
            this.imageContentType != null &&
            this.width != 0 &&
            this.height != 0 &&
            this.viewUrl != null &&
            this.clickUrl != null
        );
    }
    boolean isSuccess() {
        return this.success;
    }
    String getImageUrl() {
        return this.imageUrl;
    }
    String getViewUrl() {
        return this.viewUrl;
    }
    String getClickUrl() {
        return this.clickUrl;
    }
    int getRotationWindow() {
        return this.rotationWindow;
    }
}
