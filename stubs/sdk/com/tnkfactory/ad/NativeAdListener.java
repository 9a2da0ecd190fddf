// Stand-in for the TNK Factory SDK's com.tnkfactory.ad.NativeAdListener; only what the app calls.
package com.tnkfactory.ad;

public interface NativeAdListener {

    void onClick();

    void onFailure(int errorCode);

    void onLoad(NativeAdItem item);

    void onShow();
}
