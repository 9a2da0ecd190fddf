/*
 * Fetches shared Wi-Fi locations from the server and turns the JSON reply into a list of
 * WifiLocationData for the caller. execute stores the callback and sends the query given earlier
 * to setParam through HttpAction, and the listener hands the raw response to parsing. parsing
 * always ends in exactly one callback.onParsiongData call. setParam must come before execute for
 * the query to be sent; a null or empty param sends the URL alone.
 */
package kr.mirino.phoneusage.wifi.location;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;

import kr.mirino.phoneusage.datastore.data.WifiLocationData;
import kr.mirino.phoneusage.datastore.request.BaseRequest;
import kr.mirino.phoneusage.datastore.request.HttpAction;
import kr.mirino.phoneusage.datastore.request.onCompleteListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WifiLocationRequest extends BaseRequest {
    HttpCallBack callback;
    private String param;

    /**
     * Routes HttpAction's raw response into parsing, so the callback runs wherever HttpAction
     * delivers onResult.
     */
    private onCompleteListener listener = new onCompleteListener() {

        @Override
        public void onResult(String res) {
            parsing(res);
        }
    };

    @Override
    public void execute(HttpCallBack callback) {
        this.callback = callback;

        HttpAction http = new HttpAction();
        http.setListener(listener);
        http.setUrl("http://203.0.113.10:705/app_shop/applistener?");

        if(!TextUtils.isEmpty(param))
            http.setParam(param);

        http.execute();
    }

    @Override
    public void setParam(String param)
    {
        this.param = param;
    }

    @Override
    public void parsing(Object obj) {
        JSONArray array;
        ArrayList<WifiLocationData> wifiLocationList = new ArrayList<WifiLocationData>();
        Log.d("WIFI", "WifiLocationRequest parsing");
        String res = (String) obj;
        if (res != null)
        {
            try {

                JSONObject json = new JSONObject(res);
                array = json.getJSONArray("data");

                if(array.length() != 0)
                {
                    for(int i = 0; i < array.length(); i++)
                    {
                        JSONObject data = array.getJSONObject(i);

                        WifiLocationData wifiLocation = new WifiLocationData();
                        wifiLocation.setWifiName(data.getString("wifi_nm"));
                        wifiLocation.setIdx(data.getInt("idx"));
                        wifiLocation.setLat(Double.parseDouble(data.getString("latitude")));
                        wifiLocation.setLon(Double.parseDouble(data.getString("longitude")));
                        wifiLocation.setWifiPassword(data.getString("wifi_pwd"));

                        wifiLocationList.add(wifiLocation);
                    }
                }
                else
                {
                    // empty result: a single placeholder entry
                    WifiLocationData wifiLocation = new WifiLocationData();

                    // The placeholder has idx -1, an empty name and password, and no coordinates
                    // set, so a successful reply never gives an empty list; callers tell no
                    // results apart by idx -1.
                    wifiLocation.setWifiName("");
                    wifiLocation.setIdx(-1);
                    wifiLocation.setWifiPassword("");

                    wifiLocationList.add(wifiLocation);

                }
                callback.onParsiongData(wifiLocationList);

            } catch (JSONException | NumberFormatException e) {
                // A missing key, non-JSON text or a coordinate that does not parse as a number
                // discards the whole list, entries already parsed included, and reports null, the
                // same as a null response.
                e.printStackTrace();

                callback.onParsiongData(null);
            }

        }
        else
            callback.onParsiongData(null);
    }

}
