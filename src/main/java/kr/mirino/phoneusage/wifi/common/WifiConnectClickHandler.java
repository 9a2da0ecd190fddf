/*
 * Handles the buttons of the Wi-Fi popups and turns a chosen SSID and password into a saved,
 * enabled network configuration. setAction wires the buttons for the current mode and onClick
 * routes each tap. connectToAP checks location preconditions, replaces any saved profile with the
 * same SSID by one that createConfiguration builds from the latest scan results, enables it and
 * starts a WifiConnectionMonitor whose ConnectResultListener reports back. The mode, bssid and
 * connectionInfo chosen at construction steer both the wired buttons and the failure handling, and
 * ConnectResultListener reads them again later.
 */
package kr.mirino.phoneusage.wifi.common;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import demo.galmoori.datausage.R;

import java.util.List;

import kr.mirino.phoneusage.PrefUtil;
import kr.mirino.phoneusage.popup.PopupManager;
import kr.mirino.phoneusage.popup.WifiPasswordPopup;
import kr.mirino.phoneusage.datastore.util.StringUtils;

public class WifiConnectClickHandler implements View.OnClickListener{
	/**
	 * Each mode selects which layout's buttons initButtonControl wires and how connection failures
	 * are reported.
	 */
	public static final int WIFI_SHARED_OK = 1;
	public static final int WIFI_SHARED_NONE = 2;
	public static final int WIFI_NETWORK_ERROR = 3;
    public static final int WIFI_MAP_CONNECT = 4;

	/**
	 * Set only by the BSSID constructor; a non-null value lets ConnectResultListener share the
	 * network with the server after a successful connection.
	 */
	String bssid = null;
	
	int mode;
	
	View view;
	/**
	 * Guards against repeated send taps; it is set on send and cleared by a delayed task three
	 * seconds later, whatever the connection result.
	 */
	boolean connecting = false;
	/**
	 * Reset to -1 at each connectToAP call; afterwards it holds the id that addNetwork returned,
	 * or -1 when adding failed.
	 */
	int networkId = -1;
    /**
     * Index 0 holds a status label that is compared against the connected text, and index 1 holds
     * the password; btn_ok and btn_wifi_map_connected read it without a null check, so those modes
     * need this constructor.
     */
    String[] connectionInfo;
	
	public WifiConnectClickHandler(View v, int mode){
		this.view = v;	
		this.mode = mode;
	}

	public WifiConnectClickHandler(View v, int mode, String bssid){
		this.view = v;	
		this.mode = mode;
		this.bssid = bssid;
	}

    public WifiConnectClickHandler(View v, int mode, String[] connectInfo){
        this.view = v;
        this.mode = mode;
        this.connectionInfo = connectInfo;
    }

	/**
	 * Registers this handler only on the buttons that exist in the layout for the current mode; an
	 * unknown mode wires nothing.
	 */
	public void initButtonControl(){
		if(mode == WIFI_SHARED_OK){
			view.findViewById(R.id.btn_ok).setOnClickListener(this);
		}else if(mode == WIFI_SHARED_NONE){
			view.findViewById(R.id.btn_close).setOnClickListener(this);
			view.findViewById(R.id.btn_send).setOnClickListener(this);
			
			view.findViewById(R.id.btn_all_open).setOnClickListener(this);
			view.findViewById(R.id.btn_my_open).setOnClickListener(this);
		}else if(mode == WIFI_NETWORK_ERROR){
			view.findViewById(R.id.btn_close).setOnClickListener(this);
			view.findViewById(R.id.btn_send).setOnClickListener(this);
		}else if(mode == WIFI_MAP_CONNECT){
			view.findViewById(R.id.btn_wifi_map_connected).setOnClickListener(this);
        }


    }
	
	/**
	 * Must be called with true before any click can arrive; in the share-choice mode it also draws
	 * the checkboxes from the stored sharing preference.
	 */
	public void setAction(boolean isAction){
		if(isAction){
			initButtonControl();
			
			if(mode == WIFI_SHARED_NONE){
				updateOpenState((Boolean) PrefUtil.load(view.getContext(), "pref_bool_wifi_see_state"));
			}
		}
	}
	
	/**
	 * The two buttons act as a radio-style pair, so exactly one of them shows the on drawable.
	 */
	private void updateOpenState(boolean isOpenAll){
		if(isOpenAll){
			view.findViewById(R.id.btn_all_open).setBackgroundResource(R.drawable.wifi_connected_checkbox_on);
			view.findViewById(R.id.btn_my_open).setBackgroundResource(R.drawable.wifi_connected_checkbox_off);
		}else{
			view.findViewById(R.id.btn_all_open).setBackgroundResource(R.drawable.wifi_connected_checkbox_off);
			view.findViewById(R.id.btn_my_open).setBackgroundResource(R.drawable.wifi_connected_checkbox_on);
		}
	}

	@Override
	public void onClick(final View v) {
        if(v.getId() == R.id.btn_close){

            PopupManager.hidePopup();
            hideKeyboard((Activity)v.getContext(), v);
        }
		else if(v.getId() == R.id.btn_send){
            // The password is read from the popup root, not from the clicked button; anything
            // shorter than 8 characters, an empty field included, is rejected here.
            final String password = ((EditText)view.findViewById(R.id.edit_password)).getText().toString();
            if(TextUtils.isEmpty(password) || password.length() < 8)
            {
                Toast.makeText(view.getContext(), "비밀번호 8자리 이상 입력해주세요.", Toast.LENGTH_LONG).show();
            }
            else
            {
                if (password.length() == 0 || TextUtils.isEmpty(password)) {
                    Toast.makeText(view.getContext(), "비밀번호를 입력하세요", Toast.LENGTH_LONG).show();
                    return;
                }

                if(connecting)
                {
                    Toast.makeText(view.getContext(), "Wifi 연결 중입니다.", Toast.LENGTH_LONG).show();
                }
                else
                {

                    // The flag goes up before connectToAP so that a second tap during the call is
                    // refused; the Handler binds to the click thread's looper, so the reset runs
                    // on that same thread.
                    connecting = true;

                    String ssid =  ((TextView)view.findViewById(R.id.txt_wifi_connected_title)).getText().toString();
                    connectToAP(v, ssid, password, false);

                    final Handler handler = new Handler();
                    Runnable endConnecting = new Runnable() {

                        @Override
                        public void run() {
                            connecting = false;
                        }
                    };

                    // The 3000 ms reset does not wait for the monitor, which can keep polling for
                    // about 15 seconds, so a new attempt may start while an older one is still
                    // being checked.
                    handler.postDelayed(endConnecting, 3000);
                }
            }
		}
		else if(v.getId() == R.id.btn_all_open){
			// Toggles the stored sharing flag and redraws the checkboxes to match; btn_my_open, by
			// contrast, always turns sharing off.
			boolean state = (Boolean) PrefUtil.load(v.getContext(), "pref_bool_wifi_see_state");
			updateOpenState(!state);
			PrefUtil.save(v.getContext(), "pref_bool_wifi_see_state", !state);
		}
		else if(v.getId() == R.id.btn_my_open){
			updateOpenState(false);
			PrefUtil.save(v.getContext(), "pref_bool_wifi_see_state", false);
		}
		else if(v.getId() == R.id.btn_ok){
			// alreadyConnected is true here, so connectToAP skips the GPS and location checks;
			// nothing happens when the stored password is empty.
			String ssid = ((TextView)view.findViewById(R.id.txt_wifi_name)).getText().toString();

            if(!TextUtils.isEmpty(connectionInfo[1]))
			    connectToAP(v, ssid, connectionInfo[1], true);
		}
        else if(v.getId() == R.id.btn_wifi_map_connected){

            // Map mode connects only when the status label is not the connected text, using
            // connectionInfo[1] as the password; an empty password shows a prompt and returns.
            if(!connectionInfo[0].equalsIgnoreCase("연결됨"))
            {
                String password = connectionInfo[1];

                if (password.length() == 0 || TextUtils.isEmpty(password)) {
                    Toast.makeText(view.getContext(), "비밀번호를 입력하세요", Toast.LENGTH_LONG).show();
                    return;
                }

                if(connectionInfo[0].equalsIgnoreCase("연결됨"))
                {
                    String ssid =  ((TextView)view.findViewById(R.id.txt_wifi_name)).getText().toString();

                    connectToAP(v, ssid, password, true);
                }
                else
                {
                    String ssid =  ((TextView)view.findViewById(R.id.txt_wifi_name)).getText().toString();

                    connectToAP(v, ssid, password, false);
                }

            }
        }
	}

	private void hideKeyboard(Activity activity, View target){	
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(target.getWindowToken(), 0);
	}

    /**
     * Checks the capability string from the end of the array, so EAP wins over PSK and PSK over
     * WEP; for example [WPA2-PSK-CCMP][ESS] gives PSK, and a string containing none of the three
     * gives OPEN.
     */
    public String getScanResultSecurity(ScanResult scanResult) {
        final String cap = scanResult.capabilities;
        final String[] securityModes = {
                "WEP", "PSK", "EAP"
        };
        for (int i = securityModes.length - 1; i >= 0; i--) {
            if (cap.contains(securityModes[i])) {
                return securityModes[i];
            }
        }
        return "OPEN";
    }

    public void connectToAP(View v, final String networkSSID, final String networkPass, boolean alreadyConnected) {
        boolean isOpen = (Boolean) PrefUtil.load(this.view.getContext(), "pref_bool_wifi_see_state");

        LocationHelper locationHelper = new LocationHelper(view.getContext());

        // In the shared-OK and share-choice modes, a new connection with sharing on needs the GPS
        // provider enabled and a non-zero location, because that location is sent with the share;
        // map and network-error modes skip these checks.
        if(mode != WIFI_MAP_CONNECT && mode != WIFI_NETWORK_ERROR)
        {
            if((!alreadyConnected && isOpen) && !locationHelper.isGpsLocation()) //GPS 여부 확인
            {
                Toast.makeText(view.getContext(), "정확한 Wi-fi 정보 공유를 위해서 현재 위치 정보를 필요로 합니다.\nGPS를 활성화 해주세요.", Toast.LENGTH_LONG).show();
                return;
            }

            if(!alreadyConnected && isOpen)
            {
                double[] value = locationHelper.getLocationValue();

                if(value[0] == 0 || value[1] == 0)
                {
                    Toast.makeText(view.getContext(), "GPS 연결 상태가 좋지 않습니다.", Toast.LENGTH_LONG).show();
                    return ;
                }
            }
        }

        List <ScanResult> scanResults =  ((WifiManager)v.getContext().getSystemService(Context.WIFI_SERVICE)).getScanResults();
        WifiManager wifiManager = (WifiManager)v.getContext().getSystemService(Context.WIFI_SERVICE);

        // Cleared before the search so that a value from an earlier call cannot be taken for a
        // saved profile.
        networkId = -1;

        // Built before any saved profile is removed; null means the SSID was not in the scan
        // results or its security was not recognised.
        WifiConfiguration conf = createConfiguration(scanResults, networkSSID, networkPass);

        // The first saved profile whose SSID matches, ignoring case and quotes, is removed so that
        // the new password and security settings replace it instead of adding a duplicate.
        if(wifiManager.getConfiguredNetworks() != null)
        {
            for(int i = 0 ; i < wifiManager.getConfiguredNetworks().size(); i++)
            {
                if(StringUtils.removeQuotationMark(wifiManager.getConfiguredNetworks().get(i).SSID).equalsIgnoreCase(networkSSID))
                {
                    networkId = wifiManager.getConfiguredNetworks().get(i).networkId;

                    wifiManager.removeNetwork(networkId);
                    break;
                }
            }
        }
        else
        {
            // A null list is treated as Wi-Fi being off; the method still goes on and tries to add
            // the configuration.
            Toast.makeText(view.getContext(), "Wifi 기능을 켜주세요.", Toast.LENGTH_LONG).show();
        }



        // Both branches add conf when it is non-null; addNetwork returns -1 when the platform
        // rejects it, which leads to the failure branch below.
        if(networkId != -1)
        {
            if( conf != null)
            {
                networkId = wifiManager.addNetwork(conf);
            }
        }
        else
        {
            if (conf != null)
            {
                networkId = wifiManager.addNetwork(conf);
            }
        }

        if(networkId != -1)
        {
            // Passing true to enableNetwork disables the other networks so the device joins this
            // one; sendEmptyMessage(0) then starts the monitor's polling, which reports to a
            // ConnectResultListener holding this handler.
            wifiManager.enableNetwork(networkId, true);
            wifiManager.saveConfiguration();
            WifiConnectionMonitor monitor = new WifiConnectionMonitor(v.getContext(), networkSSID, new ConnectResultListener(this, v, locationHelper, networkSSID, networkPass));

            monitor.sendEmptyMessage(0);
        }
		else
		{
			// Mirrors ConnectResultListener's failure path: outside map mode, connectionInfo
			// reopens the password popup; otherwise a toast is shown whose text depends on the
			// mode.
			if(mode != WIFI_MAP_CONNECT)
			{
				if(connectionInfo != null)
				{
					WifiPasswordPopup passwordPopup = new WifiPasswordPopup();

					passwordPopup.setWifiConnectPassword(connectionInfo);
					passwordPopup.setWifiConnectTitle(networkSSID);
					passwordPopup.showBottomPopup((Activity)v.getContext(), 109, 0);
				}
				else
				{
					Toast.makeText(v.getContext(), "Wifi 비밀번호가 틀렸습니다.\n다시 입력해주세요.", Toast.LENGTH_SHORT).show();
				}
			}
			else
			{
				Toast.makeText(v.getContext(), "Wifi 거리가 멀어 연결 할 수가 없습니다.", Toast.LENGTH_SHORT).show();
			}
		}

    }

    /**
     * Only the first scan result whose SSID equals networkSSID exactly, case included, decides the
     * security settings, and with no such result the method returns null. The SSID and keys are
     * wrapped in double quotes, the form WifiConfiguration uses for text SSIDs and passphrases.
     */
    private WifiConfiguration createConfiguration(List<ScanResult> scan_results, String networkSSID, String networkPass){
        WifiConfiguration conf = new WifiConfiguration();

        conf.SSID = "\"" + networkSSID + "\"";
        conf.status = WifiConfiguration.Status.DISABLED;
        conf.priority = 40;

        for(ScanResult result : scan_results) {
            if(result.SSID.equals(networkSSID)) {
                String security = getScanResultSecurity(result);

                // Open networks get no key management, so the password is not used.
                if(security.equalsIgnoreCase("OPEN"))
                {
                    Log.d("WIFI", "OPEN");
                    conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                    conf.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
                    conf.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
                    conf.allowedAuthAlgorithms.clear();
                    conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                    conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                    conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
                    conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                    conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);

                }
                else if(security.equalsIgnoreCase("WEP"))
                {
                    Log.d("WIFI", "WEP");
                    //WEP Network
                    conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                    conf.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
                    conf.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
                    conf.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                    conf.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
                    conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                    conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                    conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
                    // The key goes into slot 0 in quotes, so it is read as a text key, and
                    // wepTxKeyIndex selects that slot for sending.
                    conf.wepKeys[0] = "\"" + networkPass + "\"";
                    conf.wepTxKeyIndex = 0;


                }
                else if(security.equalsIgnoreCase("PSK"))
                {
                    Log.d("WIFI", "PSK");
                    //WPA Network
                    conf.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                    conf.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
                    conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                    conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                    conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                    conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                    conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);

                    conf.wepTxKeyIndex = 0;

                    // The passphrase is quoted, which marks it as text rather than a hex key.
                    conf.preSharedKey = "\""+ networkPass +"\"";
                }
                else if(security.equalsIgnoreCase("EAP"))
                {
                    //Enterprise Network

                }
                else
                {
                    Log.d("WIFI", "securityMode is null ::: "+security);
                    conf = null;
                }

                // An EAP match returns a configuration with only its quoted SSID, status and
                // priority set.
                return conf;
            }
        }
        return null;
    }
}
