/*
 * Ignores every location callback; registering it only keeps the provider producing fixes that are
 * read elsewhere as the last known location.
 */
package kr.mirino.phoneusage.lock;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * Keeps network fixes coming for LocationHelper's last known location; ignores the updates.
 */
class LocationUpdateListener implements LocationListener {

    public void onLocationChanged(Location location) {
    }

    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    public void onProviderEnabled(String provider) {
    }

    public void onProviderDisabled(String provider) {
    }
}
