/*
 * Inflates one of three bottom layouts by code, fills it from the title, BSSID and connection info
 * set beforehand, and hands it to PopupManager with no close listener. The 107 popup is a plain
 * centred Dialog instead. This object listens to the close, login and settings buttons, and
 * onClick tells the two kinds apart by whether a centre dialog exists.
 */
package kr.mirino.phoneusage.popup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import demo.galmoori.datausage.R;

import kr.mirino.phoneusage.datastore.DataStoreActivity;
import kr.mirino.phoneusage.wifi.common.WifiConnectClickHandler;

/**
 * The Wi-Fi popups. At the bottom: 108 share (type the password, public or not), 109 wrong
 * password, 110 shared password on record, 111 sign-in to share, 113 a map network, 123 the
 * points store's sign-in. In the centre: 107 location is off.
 */
public class WifiPasswordPopup implements View.OnClickListener {
    /**
     * These values are read only by showBottomPopup, so their setters must run before it.
     */
    private String title;
    private String[] connectionInfo;
    /**
     * Read only by the 108 share popup; the other codes read connectionInfo.
     */
    private String bssid;

    private Activity activity;
    private Dialog centerDialog;
    private View.OnClickListener centerListener;

    public void setWifiConnectTitle(String ssid) {
        this.title = ssid;
    }

    public void setWifiConnectPassword(String[] info) {
        this.connectionInfo = info;
    }

    public void setWifiConnectBSSID(String bssid) {
        this.bssid = bssid;
    }

    public void showBottomPopup(Activity activity, int code, int bottomOffset) {
        this.activity = activity;
        View view;

        if (code == 108 || code == 109) {
            view = activity.getLayoutInflater().inflate(R.layout.popup_wifi_password, null);
            ((TextView) view.findViewById(R.id.txt_wifi_connected_title)).setText(title);
            // 108 keeps the share layout whole; 109 reuses it with the wrong-password message and
            // the public/private row hidden.
            if (code == 108) {
                new WifiConnectClickHandler(view, WifiConnectClickHandler.WIFI_SHARED_NONE, bssid).setAction(true);
            } else {
                ((TextView) view.findViewById(R.id.txt_wifi_message)).setText(R.string.wifi_popup_wrong_password);
                view.findViewById(R.id.layout_wifi_open_state).setVisibility(View.GONE);
                new WifiConnectClickHandler(view, WifiConnectClickHandler.WIFI_NETWORK_ERROR, connectionInfo).setAction(true);
            }
        } else if (code == 110 || code == 113) {
            view = activity.getLayoutInflater().inflate(R.layout.popup_wifi_connect, null);
            ((TextView) view.findViewById(R.id.txt_wifi_name)).setText(title);
            view.findViewById(R.id.btn_popup_close).setOnClickListener(this);
            TextView message = (TextView) view.findViewById(R.id.txt_wifi_message);
            if (code == 110) {
                message.setText(R.string.wifi_popup_shared_password);
                view.findViewById(R.id.btn_wifi_map_connected).setVisibility(View.GONE);
                new WifiConnectClickHandler(view, WifiConnectClickHandler.WIFI_SHARED_OK, connectionInfo).setAction(true);
            } else {
                // For 113 the first element of connectionInfo becomes the message, so it must hold
                // at least one entry, and the OK button is hidden; 110 hides the map button
                // instead.
                message.setText(connectionInfo[0]);
                view.findViewById(R.id.btn_ok).setVisibility(View.GONE);
                new WifiConnectClickHandler(view, WifiConnectClickHandler.WIFI_MAP_CONNECT, connectionInfo).setAction(true);
            }
        } else {
            // 111 and 123: sign in at the points store
            view = activity.getLayoutInflater().inflate(R.layout.popup_wifi_login, null);
            ((TextView) view.findViewById(R.id.txt_wifi_message)).setText(code == 111 ? R.string.wifi_popup_login_share : R.string.wifi_popup_login_store);
            // This branch takes every code not matched above, not only 111 and 123.
            view.findViewById(R.id.btn_login).setOnClickListener(this);
            view.findViewById(R.id.btn_popup_close).setOnClickListener(this);
        }

        PopupManager.showPopup(view, bottomOffset, null, null);
    }

    /** 107: location is off; the listener takes the settings button. */
    public void showCenterPopup(Activity activity, int code, View.OnClickListener listener) {
        this.centerListener = listener;
        centerDialog = new Dialog(activity);
        // requestWindowFeature must come before setContentView, or Android throws.
        centerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        centerDialog.setContentView(R.layout.popup_wifi_gps);
        centerDialog.findViewById(R.id.btn_gps_setting).setOnClickListener(this);
        centerDialog.findViewById(R.id.btn_popup_close).setOnClickListener(this);
        centerDialog.show();
    }

    @Override
    public void onClick(View v) {
        // centerDialog is set only by showCenterPopup, so once it exists every click here closes
        // it and only the settings button reaches centerListener.
        if (centerDialog != null) {
            centerDialog.dismiss();
            if (v.getId() == R.id.btn_gps_setting)
                centerListener.onClick(v);
            return;
        }

        // Closes through PopupManager, which finds no close listener since showBottomPopup passed
        // null; the login button then opens DataStoreActivity from the activity kept by the last
        // showBottomPopup.
        PopupManager.hidePopup();
        if (v.getId() == R.id.btn_login)
            activity.startActivity(new Intent(activity, DataStoreActivity.class));
    }
}
