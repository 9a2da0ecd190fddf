// Stand-in for the Facebook Audience Network SDK's com.facebook.ads.AdError (the error handed to
// AdListener.onError); only what the app calls.
package com.facebook.ads;

public class AdError {

    static final AdError NO_FILL = new AdError(1001, "No fill");

    final int code;
    final String message;

    AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return code + " " + message;
    }
}
