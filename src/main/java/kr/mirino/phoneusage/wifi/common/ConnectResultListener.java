/*
 * Receives the outcome of a connection attempt that WifiConnectClickHandler.connectToAP starts and
 * WifiConnectionMonitor polls, then reacts in the UI. On success it refreshes the hosting
 * activity's list, may report the joined network to the server through WifiShareRequest and
 * WifiShareCallback, closes the popup and shows a toast. On failure it reopens the password popup
 * or shows a failure toast. It reads the owner's bssid, mode, view and connectionInfo when the
 * result arrives, not when the attempt starts.
 */
package kr.mirino.phoneusage.wifi.common;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import java.net.URLEncoder;

import kr.mirino.phoneusage.PrefUtil;
import kr.mirino.phoneusage.popup.PopupManager;
import kr.mirino.phoneusage.popup.WifiPasswordPopup;
import kr.mirino.phoneusage.wifi.WifiNotiActivity;
import kr.mirino.phoneusage.wifi.location.WifiShareRequest;

class ConnectResultListener implements WifiConnectionMonitor.ConnectionCallback {
    final LocationHelper locationHelper;
    /**
     * The clicked button, used for the refresh and failure UI; the preferences and the success
     * toast go through owner.view instead.
     */
    final View view;
    final String ssid;
    final String password;
    final WifiConnectClickHandler owner;

    ConnectResultListener(final WifiConnectClickHandler owner, final View view, final LocationHelper locationHelper, final String ssid, final String password) {
        this.owner = owner;
        this.view = view;
        this.locationHelper = locationHelper;
        this.ssid = ssid;
        this.password = password;
    }

    @Override
    public void onConnectionResult(boolean result) {
        if(result)
        {
            if (view.getContext() instanceof WifiNotiActivity)
                ((WifiNotiActivity)view.getContext()).fragmentRefresh();

            Log.d("WIFI", "mWifiConnectedBSSID : " + owner.bssid);

            // Sharing happens only when the handler was built with a BSSID and the stored sharing
            // preference is on.
            if(owner.bssid != null)
            {
                boolean isOpen = (Boolean) PrefUtil.load(owner.view.getContext(), "pref_bool_wifi_see_state");
                String userID = (String) PrefUtil.load(owner.view.getContext(), "pref_str_user_id");

                if(isOpen)
                {
                    WifiShareRequest request = new WifiShareRequest();

                    TelephonyManager telephonyManager = ((TelephonyManager) owner.view.getContext().getSystemService(Context.TELEPHONY_SERVICE));

                    // Index 0 is latitude and index 1 longitude, so they are appended below in
                    // reverse order.
                    double[] value = locationHelper.getLocationValue();

                    // Any exception while building or sending, such as from the encoders or
                    // getDeviceId, is only printed; the popup is still closed and the success
                    // toast still shown.
                    try
                    {
                        String param = "req=req_share_wifi";

                        param += "&longitude=" + String.valueOf(value[1]);
                        param += "&latitude=" + String.valueOf(value[0]);
                        param += "&device_id=" + telephonyManager.getDeviceId();

                        // Only the SSID and password are URL-encoded; the BSSID, device id and
                        // user id are appended as they are.
                        param += "&wifi_nm=" + URLEncoder.encode(ssid, "UTF-8");
                        param += "&wifi_pwd="+ URLEncoder.encode(password, "UTF-8");
                        param += "&wifi_bssid="+ owner.bssid;
                        param += "&public_state=ALL";
                        param += "&kakao_cd="+ userID;

                        request.setParam(param);

                        request.execute(new WifiShareCallback(this));

                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }


            }

            PopupManager.hidePopup();

            Toast.makeText(owner.view.getContext(), ssid+"연결에 성공하였습니다.", Toast.LENGTH_SHORT).show();
        }
        else
        {
            Log.d("WIFI", "연결 지연");

			// Outside map mode, a handler built with connectionInfo reopens the password popup so
			// the user can retry; every other case only shows a failure toast.
			if(owner.mode != WifiConnectClickHandler.WIFI_MAP_CONNECT)
			{
				if(owner.connectionInfo != null)
				{
					WifiPasswordPopup passwordPopup = new WifiPasswordPopup();

					passwordPopup.setWifiConnectPassword(owner.connectionInfo);
					passwordPopup.setWifiConnectTitle(ssid);

					passwordPopup.showBottomPopup((Activity) view.getContext(), 109, 0);
				}	
				else
				{
					Toast.makeText(view.getContext(), "'"+ ssid + "' 연결에 실패 하였습니다.", Toast.LENGTH_SHORT).show();
				}
			}		
			else
			{
				Toast.makeText(view.getContext(), "'"+ ssid+ "' 연결에 실패 하였습니다.", Toast.LENGTH_SHORT).show();
			}
		}
    }


}
