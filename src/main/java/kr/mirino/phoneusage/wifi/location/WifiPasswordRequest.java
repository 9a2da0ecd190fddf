/*
 * Overrides only the parsing of WifiLocationRequest; sending and the callback field are inherited.
 */
package kr.mirino.phoneusage.wifi.location;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks for the password shared for a BSSID (req=req_wifi_password&wifi_bssid=), on the same server
 * as WifiLocationRequest. The callback gets a String[] {ssid, password}: password "" when none was shared,
 * "error" when the request failed.
 */
public class WifiPasswordRequest extends WifiLocationRequest {

    @Override
    public void parsing(Object obj) {
        // Starts as the failure value, so a null answer or a missing data object still reaches the
        // callback as {"", "error"}.
        String[] result = {"", "error"};
        if (obj != null) {
            try {
                JSONObject data = new JSONObject((String) obj).getJSONObject("data");
                // optString turns a missing key into "". An empty data object, as sent for an
                // unknown BSSID, yields {"", ""}.
                result[0] = data.optString("wifi_nm");
                result[1] = data.optString("wifi_pwd");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        callback.onParsiongData(result);
    }
}
