// Stands in for Google Maps' GoogleMap (old Play services API): keeps the camera; its view holds the
// markers as plain tappable views in a row (not placed by position) and, while my-location is enabled,
// a plain my-location button; a tap elsewhere on it is a map click at the camera's target. A camera
// move is reported to the camera-change listener on the main looper. Nothing renders or fetches.
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public final class GoogleMap implements View.OnClickListener {
    public interface OnCameraChangeListener { void onCameraChange(CameraPosition position); }
    public interface OnMyLocationButtonClickListener { boolean onMyLocationButtonClick(); }
    public interface OnMarkerClickListener { boolean onMarkerClick(Marker marker); }
    public interface OnMapClickListener { void onMapClick(LatLng point); }

    final LinearLayout view;
    private final ImageButton myLocationButton;
    private final UiSettings uiSettings = new UiSettings();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
    private OnCameraChangeListener cameraListener;
    private OnMarkerClickListener markerListener;
    private OnMapClickListener mapClickListener;
    private OnMyLocationButtonClickListener myLocationListener;

    GoogleMap(Context context) {
        view = new LinearLayout(context);
        view.setOnClickListener(this);
        myLocationButton = new ImageButton(context);
        myLocationButton.setImageResource(android.R.drawable.ic_menu_mylocation);
        myLocationButton.setVisibility(View.GONE);
        myLocationButton.setOnClickListener(this);
        view.addView(myLocationButton);
    }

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

    /**
     * No permission is checked here, while Google Maps throws a SecurityException when location
     * permission is not granted.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public UiSettings getUiSettings() { return uiSettings; }

    public void setOnMapClickListener(OnMapClickListener l) { mapClickListener = l; }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener l) { myLocationListener = l; }

    public void setOnMarkerClickListener(OnMarkerClickListener l) { markerListener = l; }

    public void setOnCameraChangeListener(OnCameraChangeListener l) { cameraListener = l; }

    public void clear() {
        view.removeAllViews();
        view.addView(myLocationButton);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(view.getContext(), options);
        marker.setOnClickListener(this);
        view.addView(marker);
        return marker;
    }

    /** A user's tap on a pin, on the my-location button or elsewhere on the map. */
    @Override
    public void onClick(View v) {
        // Google Maps centers the camera on the marker and opens its info window when no listener
        // consumes the tap; this stub does neither.
        if (v instanceof Marker) {
            // the listener decides; if it does not consume the tap, nothing else happens here
            if (markerListener != null) markerListener.onMarkerClick((Marker) v);
        } else if (v == myLocationButton) {
            if (myLocationListener != null && myLocationListener.onMyLocationButtonClick()) return;
            Location l = ((LocationManager) view.getContext().getSystemService(Context.LOCATION_SERVICE))
                    .getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (l != null) moveCamera(new CameraUpdate(new LatLng(l.getLatitude(), l.getLongitude()), camera.zoom));
        } else if (mapClickListener != null) {
            mapClickListener.onMapClick(camera.target);
        }
    }
}
