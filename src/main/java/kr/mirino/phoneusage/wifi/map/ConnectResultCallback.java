/*
 * Handles the server's answer to a password lookup for a network picked in the list. The answer is
 * a string array whose second element is either "error" in any letter case, which shows a toast,
 * or an empty value meaning no stored password, or the password itself. The array, SSID and BSSID
 * go to a WifiPasswordPopup. The popup type depends on that element and, for an empty one, on
 * whether a user id is stored in preferences.
 */
package kr.mirino.phoneusage.wifi.map;

import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import kr.mirino.phoneusage.PrefUtil;
import kr.mirino.phoneusage.datastore.request.BaseRequest;
import kr.mirino.phoneusage.popup.WifiPasswordPopup;
import kr.mirino.phoneusage.wifi.model.WifiItem;

// 로그인 및 비밀번호 요청의 callback
class ConnectResultCallback implements BaseRequest.HttpCallBack {
    /**
     * Holds the list adapter whose fragment supplies the activity and, for a logged-out
     * user, receives the chosen network's SSID, password array and BSSID.
     */
    final WifiListAdapter parent;
    /**
     * Network the lookup was made for; its SSID and BSSID label whichever popup opens.
     */
    final WifiItem wifiItem;

    ConnectResultCallback(WifiListAdapter parent, WifiItem wifiItem) {
        this.parent = parent;
        this.wifiItem = wifiItem;
    }

    @Override
    public void onParsiongData(Object object) {
        try {
            if (object != null) {
                // A non-array answer throws ClassCastException, which is caught below and only
                // printed, so no popup or toast appears.
                String[] mWifiPasswords = (String[]) object;
                if(mWifiPasswords[1].equalsIgnoreCase("error")){
                    if (parent.fragment.getActivity() != null)
                        Toast.makeText(parent.fragment.getActivity(), "네트워크 상태가 좋지 않습니다.", Toast.LENGTH_SHORT).show();
                }else{
                    // TextUtils.isEmpty treats null and "" alike, so both mean the server holds no
                    // password for this network.
                    boolean isPassword = !TextUtils.isEmpty(mWifiPasswords[1]);
                    WifiPasswordPopup passwordPopup = new WifiPasswordPopup();
                    // Both branches skip the popup once the fragment has no activity, as the
                    // error toast above does.
                    if (!isPassword) {
                        // 비밀번호가 없는 경우
                        if (parent.fragment.getActivity() != null) {
                            String mUserId = (String) PrefUtil.load(parent.fragment.getActivity(), "pref_str_user_id");
                            // A null or empty stored id counts as logged out.
                            if (TextUtils.isEmpty(mUserId)) {
                                Log.d("LYK", "로그인 팝업 시 WIfi 이름 : "+wifiItem.getWifiSSID());
                                passwordPopup.setWifiConnectTitle(wifiItem.getWifiSSID());
                                passwordPopup.setWifiConnectPassword(mWifiPasswords);
                                passwordPopup.setWifiConnectBSSID(wifiItem.getWifiBSSID());
                                // Only this logged-out path also copies the SSID, password array
                                // and BSSID onto the fragment; the other branches give them to the
                                // popup alone.
                                parent.fragment.mWifiName = wifiItem.getWifiSSID();
                                parent.fragment.mWifiPassword = mWifiPasswords;
                                parent.fragment.mWifiConnectedBSSID = wifiItem.getWifiBSSID();
                                passwordPopup.showBottomPopup(parent.fragment.getActivity(), 111, 0);
                            }else {
                                passwordPopup.setWifiConnectTitle(wifiItem.getWifiSSID());
                                passwordPopup.setWifiConnectBSSID(wifiItem.getWifiBSSID());
                                passwordPopup.setWifiConnectPassword(mWifiPasswords);
                                // A logged-in user on a network without a stored password gets
                                // popup type 108 instead of 111.
                                passwordPopup.showBottomPopup(parent.fragment.getActivity(), 108, 0);
                            }
                        }
                    } else {
                        // 비밀번호가 있는 경우
                        if (parent.fragment.getActivity() != null) {
                            passwordPopup.setWifiConnectTitle(wifiItem.getWifiSSID());
                            passwordPopup.setWifiConnectPassword(mWifiPasswords);
                            passwordPopup.setWifiConnectBSSID(wifiItem.getWifiBSSID());
                            // A stored password opens popup type 110 whatever the login state.
                            passwordPopup.showBottomPopup(parent.fragment.getActivity(), 110, 0);
                        }
                    }
                }
            }
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    /**
     * Left empty; only single-object answers are handled.
     */
    @Override
    public void onParsiongData(Object object1, Object object2) {

    }
}
