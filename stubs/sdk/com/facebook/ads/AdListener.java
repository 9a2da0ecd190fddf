// Stand-in for the Facebook Audience Network 4.x SDK's com.facebook.ads.AdListener; only what the
// app calls.
package com.facebook.ads;

public interface AdListener {

    void onError(Ad ad, AdError error);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);
}
