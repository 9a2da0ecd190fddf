// Stand-in for the InMobi 5.x SDK's com.inmobi.ads.InMobiAdRequestStatus (why a load failed);
// only what the app calls.
package com.inmobi.ads;

public class InMobiAdRequestStatus {

    final String message;

    InMobiAdRequestStatus(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
