// Stands in for Google Maps' GoogleMap (old Play services API): keeps the markers and the camera;
// a camera move is reported to the camera-change listener on the main looper. Nothing renders or fetches.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public interface OnCameraChangeListener { void onCameraChange(CameraPosition position); }
    public interface OnMyLocationButtonClickListener { boolean onMyLocationButtonClick(); }
    public interface OnMarkerClickListener { boolean onMarkerClick(Marker marker); }
    public interface OnMapClickListener { void onMapClick(LatLng point); }

    private final List<Marker> markers = new ArrayList<Marker>();
    private final UiSettings uiSettings = new UiSettings();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
    private OnCameraChangeListener cameraListener;
    private OnMarkerClickListener markerListener;

    public void moveCamera(CameraUpdate update) {
        camera = new CameraPosition(update.target, update.zoom);
        final CameraPosition moved = camera;
        // posted, as the map reports after drawing the new frame
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (cameraListener != null) cameraListener.onCameraChange(moved);
            }
        });
    }

    public CameraPosition getCameraPosition() { return camera; }

    public void setMyLocationEnabled(boolean enabled) {
        // no location layer is drawn here
    }

    public UiSettings getUiSettings() { return uiSettings; }

    public void setOnMapClickListener(OnMapClickListener l) { }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener l) { }

    public void setOnMarkerClickListener(OnMarkerClickListener l) { markerListener = l; }

    public void setOnCameraChangeListener(OnCameraChangeListener l) { cameraListener = l; }

    public void clear() { markers.clear(); }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    /** The pins on the map (what a user would see). */
    public List<Marker> getMarkers() { return new ArrayList<Marker>(markers); }

    /** A user's tap on a pin: the listener decides; if it does not consume it, nothing else happens here. */
    public void tapMarker(Marker marker) {
        if (markerListener != null) markerListener.onMarkerClick(marker);
    }
}
