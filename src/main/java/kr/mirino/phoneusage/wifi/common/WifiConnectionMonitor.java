/*
 * Polls the Wi-Fi connection state once a second on the Handler's looper until the device is on
 * the expected network or the checks run out, then reports true or false once through
 * ConnectionCallback. A caller starts it with sendEmptyMessage(0); the first poll shows the
 * loading popup and the final one hides it. Each poll queues the next before deciding, and the
 * terminal branches remove that queued message and reset attempts to 0, so the same instance can
 * be started again.
 */
package kr.mirino.phoneusage.wifi.common;

import android.content.Context;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import kr.mirino.phoneusage.datastore.util.StringUtils;

public class WifiConnectionMonitor extends Handler{

    private Context context;

    private ConnectionCallback callback;
    /**
     * Counts completed checks; the poll with attempts at n runs about n seconds after the first.
     */
    private int attempts = 0;
    private String ssid;

    private LoadingPopup progressDialog;

    private boolean showProgress = true;

    public WifiConnectionMonitor(Context context, String ssid, ConnectionCallback callback) {
        this.context = context;
        this.callback = callback;
        this.ssid = ssid;

        // The field is still null at this point, so this constructor always creates the popup and
        // leaves showProgress true.
        if(progressDialog == null)
    		progressDialog = new LoadingPopup(this.context, 2);
    }

    public WifiConnectionMonitor(Context context, String ssid, boolean showProgress, ConnectionCallback callback) {
        this.context = context;
        this.callback = callback;
        this.ssid = ssid;
        this.progressDialog = showProgress ? new LoadingPopup(this.context, 2) : null;
        this.showProgress = showProgress;
    }

    /**
     * With no SSID, isWifiConnected accepts any connected network; with no popup the progress
     * calls are skipped even though showProgress stays true.
     */
    public WifiConnectionMonitor(Context context, ConnectionCallback callback  ) {
        this.context = context;
        this.callback = callback;
        this.progressDialog = null;
    }

    // polls the connection state once a second, giving up after 15 tries
    @Override
	    public void handleMessage(Message msg) {
        // Queued before the checks so that polling continues on every path that does not end it;
        // both terminal branches remove it again.
        sendEmptyMessageDelayed(0, 1000);

        if(showProgress && attempts == 0){
        	if(progressDialog != null)
        		progressDialog.show();
        }

        // Tested before connectivity, so the call with attempts at 15 reports false without
        // checking; the network gets 15 checks, at about 0 to 14 seconds.
        if(attempts >= 15){
            callback.onConnectionResult(false);

            removeMessages(0);
            attempts = 0;

            if(showProgress && progressDialog != null)
            	progressDialog.hide();
            return;
        }

        if(isWifiConnected()){
            callback.onConnectionResult(true);

            removeMessages(0);
            attempts = 0;

            if(showProgress && progressDialog != null)
            	progressDialog.hide();
            return;
        }

        attempts++;
    }

    /**
     * True only when the current IP address is non-zero, the supplicant state maps to CONNECTED or
     * OBTAINING_IPADDR and, when ssid is set, the network's SSID after removeQuotationMark equals
     * ssid ignoring case; a null WifiInfo gives false.
     */
    private boolean isWifiConnected() {
        WifiManager manager = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);

        boolean result = false;
        WifiInfo wifiInfo = manager.getConnectionInfo();
         if (wifiInfo != null) {
            NetworkInfo.DetailedState state = WifiInfo.getDetailedStateOf(wifiInfo
                    .getSupplicantState());

            Log.d("WIFI", "isWifiConnected Check : " +wifiInfo.getSSID()  + " ::: " + ssid);

            if(ssid != null)
             {
                 if(!StringUtils.removeQuotationMark(wifiInfo.getSSID()).equalsIgnoreCase(ssid))
                 {
                     result = false;
                 }
                 else
                 {
                     if (wifiInfo.getIpAddress() != 0) {
                         if (state == NetworkInfo.DetailedState.CONNECTED) {
                             result = true;
                         } else if (state == NetworkInfo.DetailedState.OBTAINING_IPADDR) {
                             result = true;
                         } else {
                             result = false;
                         }
                     } else {
                         result = false;
                     }
                 }

             }
             else
             {
                 if (wifiInfo.getIpAddress() != 0) {
                     if (state == NetworkInfo.DetailedState.CONNECTED) {
                         result = true;
                     } else if (state == NetworkInfo.DetailedState.OBTAINING_IPADDR) {
                         result = true;
                     } else {
                         result = false;
                     }
                 } else {
                     result = false;
                 }
             }


             Log.d("WIFI" , "result : " + result);

         }

        return result;
    }

    public interface ConnectionCallback {
        void onConnectionResult(boolean connected);
    }
}
