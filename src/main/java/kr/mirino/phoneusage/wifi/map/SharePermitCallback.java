/*
 * Handles the server's answer before a network from the list is shared. Sharing goes on only when
 * the answer's second element is empty and the network is locked. A popup then opens: type 111,
 * with the SSID and BSSID copied onto the fragment, when no user id is stored, or type 108
 * otherwise. An "error" answer, a stored password, an open network and a null answer each end in a
 * toast instead.
 */
package kr.mirino.phoneusage.wifi.map;

import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import kr.mirino.phoneusage.PrefUtil;
import kr.mirino.phoneusage.datastore.request.BaseRequest;
import kr.mirino.phoneusage.popup.WifiPasswordPopup;

class SharePermitCallback implements BaseRequest.HttpCallBack {
    final ShareButtonListener listener;

    SharePermitCallback(ShareButtonListener listener) {
        this.listener = listener;
    }

    @Override
    public void onParsiongData(Object object) {
        // An answer that arrives after the fragment has left its activity shows nothing.
        if (listener.fragment.getActivity() == null)
            return;
        if (object != null) {
            String[] mWifiPasswords = (String[]) object;
            // The comparison ignores case, so any spelling of "error" counts as a failed request.
            if(mWifiPasswords[1].equalsIgnoreCase("error")){
                Toast.makeText(listener.fragment.getActivity(), "네트워크 상태가 좋지 않습니다.", Toast.LENGTH_SHORT).show();
            }else {
                boolean isPassword = !TextUtils.isEmpty(mWifiPasswords[1]);
                // A non-empty password means the network is already shared, so the flow stops
                // here.
                if (isPassword) {
                    Toast.makeText(listener.fragment.getActivity(), "이미 공유가 되어 있습니다.", Toast.LENGTH_LONG).show();
                    return;
                }


                if (listener.wifiItem.isLock()) {
                    //로그인 여부 확인
                    String mUserId = (String) PrefUtil.load(listener.fragment.getActivity(), "pref_str_user_id");
                    // Only a null id counts as logged out here, unlike ConnectResultCallback; an
                    // empty stored id takes the logged-in branch.
                    if (mUserId == null) {
                        WifiPasswordPopup passwordPopup = new WifiPasswordPopup();
                        Log.d("LYK", "카카오톡 연결 팝업 : " + listener.wifiItem.getWifiSSID());

                        passwordPopup.setWifiConnectTitle(listener.wifiItem.getWifiSSID());
                        passwordPopup.setWifiConnectBSSID(listener.wifiItem.getWifiBSSID());
                        // The fragment keeps the SSID and BSSID but, unlike the connect path, no
                        // password array.
                        listener.fragment.mWifiName = listener.wifiItem.getWifiSSID();
                        listener.fragment.mWifiConnectedBSSID = listener.wifiItem.getWifiBSSID();

                        passwordPopup.showBottomPopup(listener.fragment.getActivity(), 111, 0);
                    } else {
                        WifiPasswordPopup passwordPopup = new WifiPasswordPopup();
                        passwordPopup.setWifiConnectTitle(listener.wifiItem.getWifiSSID());
                        passwordPopup.setWifiConnectBSSID(listener.wifiItem.getWifiBSSID());
                        passwordPopup.showBottomPopup(listener.fragment.getActivity(), 108, 0);
                    }
                } else {
                    // "개방형 wifi 입니다"
                    Toast.makeText(listener.fragment.getActivity(), "개방형은 공유 할 수 없습니다.", Toast.LENGTH_LONG).show();
                    return;
                }
            }

        } else {
            // A null answer gets the same already-shared toast as a stored password.
            Toast.makeText(listener.fragment.getActivity(), "이미 공유가 되어 있습니다.", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onParsiongData(Object object1, Object object2) {

    }
}
