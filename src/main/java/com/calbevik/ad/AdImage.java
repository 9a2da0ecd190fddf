/*
 * Holds an ad image's declared size and turns its raw bytes into a base64 data URI with the given
 * MIME type, which the web view page uses directly as an img source.
 */
package com.calbevik.ad;

import android.util.Base64;

/**
 * 広告画像
 *
 */
public class AdImage {
    private int width;
    private int height;
    private String mimeType;
    private String dataUri;
    public AdImage(byte[] bytes, String mimeType, int width, int height) {
        this.width = width;
        this.height = height;
        this.setData(mimeType, bytes);
    }
    private void setData(String mimeType, byte[] imageData) {
        this.mimeType = mimeType;
        // With MIME type image/png, for example, the result has the form data:image/png;base64,...
        // ; Base64.DEFAULT wraps the encoded text at 76 characters.
        this.dataUri = String.format("data:%s;base64,%s", mimeType, new String(Base64.encode(imageData, Base64.DEFAULT)));
    }
    int getWidth() {
        return this.width;
    }
    int getHeight() {
        return this.height;
    }
    String getDataUri() {
        return this.dataUri;
    }
}
