// Stand-in for the Facebook Audience Network SDK's com.facebook.ads.Ad (an ad object handed to
// AdListener); only what the app calls.
package com.facebook.ads;

public interface Ad {
}
