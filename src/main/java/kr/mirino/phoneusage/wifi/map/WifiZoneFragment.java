/*
 * Shows a Google map of Wi-Fi zones. On view creation it checks GPS, then centres the map on the
 * LocationHelper position and registers the map-click, my-location, marker and camera listeners.
 * Camera moves trigger server lookups whose results come back through showWifiMarkers. A marker
 * tap sets markerTapped so the following camera change skips the reload.
 */
package kr.mirino.phoneusage.wifi.map;

import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;

import demo.galmoori.datausage.R;

import java.util.ArrayList;

import kr.mirino.phoneusage.datastore.data.WifiLocationData;
import kr.mirino.phoneusage.datastore.util.StringUtils;
import kr.mirino.phoneusage.popup.WifiPasswordPopup;
import kr.mirino.phoneusage.wifi.common.LocationHelper;
import kr.mirino.phoneusage.wifi.common.MarkerOptionFactory;

public class WifiZoneFragment extends Fragment {

    /**
     * Null until setupMap obtains it, and again after the map fragment is removed; showWifiMarkers
     * checks it before drawing.
     */
    private GoogleMap map;
    private View rootView;
    private View mapInfoView;
    /**
     * Set by MarkerClickListener and cleared by CameraChangeListener on the next camera change,
     * which then skips its server request.
     */
    boolean markerTapped = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_wifi_zone_layout, null);

        // When GPS is off a popup is shown, but map setup still continues right after.
        checkGpsEnabled();

        setupMap();

        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("LYK", "onActivityResult Fragment request : "+requestCode + " ::: "+resultCode);

        // Any result for request 1004 reruns setupMap, whatever the result code, which re-centres
        // the camera and registers fresh listeners.
        if(requestCode == 1004){
            setupMap();
        }
    }

    /**
     * Called from onCreateView and from the my-location button. It shows popup 107 with
     * GpsSettingPopupListener only when LocationHelper reports GPS off.
     */
    final void checkGpsEnabled() {
        LocationHelper locationHelper = new LocationHelper(getActivity());
        Log.d("LYK", "GPS is " + locationHelper.isGpsLocation());

        if (!locationHelper.isGpsLocation()) {
            WifiPasswordPopup passwordPopup = new WifiPasswordPopup();
            passwordPopup.showCenterPopup(getActivity(), 107, new GpsSettingPopupListener(this));
        }
    }

    private void setupMap() {

        mapInfoView = getActivity().getLayoutInflater().inflate(R.layout.wifi_map_custom_info_layout, null);
        // 초기 메이져 좌표
        LocationHelper locationHelper = new LocationHelper(getActivity());
        // Index 0 is read as latitude and index 1 as longitude.
        double[] mLocation = locationHelper.getLocationValue();
        double lat = mLocation[0];
        double lon = mLocation[1];

        LatLng mapLocation = new LatLng(lat, lon);

        // 초기 맵 보여주는 장소 선정 및 줌 사용
        map = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map)).getMap();
        // When getMap returns null, the camera is not moved and no listener is registered, so the
        // map shows no markers.
        if (map != null) {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(mapLocation, 18));
            map.setMyLocationEnabled(true);

            map.getUiSettings().setMapToolbarEnabled(false);

            map.setOnMapClickListener(new MapClickListener(this));
            map.setOnMyLocationButtonClickListener(new MyLocationClickListener(this));
            map.setOnMarkerClickListener(new MarkerClickListener(this));
            map.setOnCameraChangeListener(new CameraChangeListener(this));
        }
    }

    // SSID와 연결되었는지 판별하는 메소드
    boolean isConnectedTo(String ssid) {
        // Checks the current connection: its SSID, after StringUtils.removeQuotationMark, must
        // equal the marker title ignoring case. It must also have an IP address and a supplicant
        // state that maps to CONNECTED or OBTAINING_IPADDR.
        WifiInfo info = ((WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
        Log.d("LYK", "구글 맵 : "+info.getSSID()+" ::: "+ssid);
        boolean result = false;
        if (StringUtils.removeQuotationMark(info.getSSID()).equalsIgnoreCase(ssid)) {
            NetworkInfo.DetailedState state = WifiInfo.getDetailedStateOf(info.getSupplicantState());

            // An IP address of 0 means none is assigned yet, so a matching SSID that is still
            // associating is not reported as connected.
            if (info.getIpAddress() != 0 && (state == NetworkInfo.DetailedState.CONNECTED || state == NetworkInfo.DetailedState.OBTAINING_IPADDR)) {
                Log.d("LYK", "구글 맵 : "+ssid);
                result = true;
            }
        }

        return result;
    }

    void showWifiMarkers(ArrayList<WifiLocationData> wifiList) {
        if (map != null) {
            // All markers are cleared first, so each answer replaces the previous set rather than
            // adding to it.
            map.clear();

            MarkerOptionFactory optionFactory = new MarkerOptionFactory();

            for (WifiLocationData data : wifiList) {
                // wifi 의 비밀번호 유무를 체크하여 열려있는 것과 잠겨 있는 아이콘 표시
                if (TextUtils.isEmpty(data.getWifiPassword())) { // open WIFI
                    map.addMarker(optionFactory.getOptionMarker(data.getLat(), data.getLon(), data.getWifiName(), data.getWifiPassword()).icon(BitmapDescriptorFactory.fromResource(R.drawable.wifi_map_pin_open)));
                } else { // lock wifi
                    map.addMarker(optionFactory.getOptionMarker(data.getLat(), data.getLon(), data.getWifiName(), data.getWifiPassword()).icon(BitmapDescriptorFactory.fromResource(R.drawable.wifi_map_pin_psk)));
                }

                Log.d("LYK", "Location : "+data.getLat()+":::"+data.getLon());
            }
        }
    }

    /**
     * Removes the child map fragment with commitAllowingStateLoss, which does not throw if state
     * was already saved. It also drops the map reference, so later showWifiMarkers calls draw
     * nothing.
     */
    public void onRemoveGoogleMap() {
        getChildFragmentManager().beginTransaction().remove(getChildFragmentManager().findFragmentById(R.id.map)).commitAllowingStateLoss();
        map = null;
    }

    @Override
    public void onDestroyView() {
        // Only removes the map fragment while a map is still held, so it is not removed twice
        // after onRemoveGoogleMap.
        if (map != null) {
            getChildFragmentManager().beginTransaction().remove(getChildFragmentManager().findFragmentById(R.id.map)).commitAllowingStateLoss();
            map = null;
        }
        super.onDestroyView();
    }
}
