package kr.mirino.phoneusage.wifi.location;

import android.text.TextUtils;

import kr.mirino.phoneusage.datastore.request.BaseRequest;
import kr.mirino.phoneusage.datastore.request.HttpAction;
import kr.mirino.phoneusage.datastore.request.onCompleteListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks for the password shared for a BSSID (req=req_wifi_password&wifi_bssid=). The callback gets
 * a String[] {ssid, password}: password "" when none was shared, "error" when the request failed.
 */
public class WifiPasswordRequest extends BaseRequest {
    HttpCallBack callback;
    private String param;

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
        String[] result = {"", "error"};
        if (obj != null) {
            try {
                JSONObject data = new JSONObject((String) obj).getJSONObject("data");
                result[0] = data.optString("wifi_nm");
                result[1] = data.optString("wifi_pwd");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        callback.onParsiongData(result);
    }
}
