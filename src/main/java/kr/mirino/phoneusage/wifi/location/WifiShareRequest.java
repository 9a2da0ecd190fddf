package kr.mirino.phoneusage.wifi.location;

import android.text.TextUtils;

import kr.mirino.phoneusage.datastore.request.BaseRequest;
import kr.mirino.phoneusage.datastore.request.HttpAction;
import kr.mirino.phoneusage.datastore.request.onCompleteListener;

/** req_share_wifi: hands the server's plain answer ("1" = shared) to the callback. */
public class WifiShareRequest extends BaseRequest {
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
        callback.onParsiongData(obj == null ? null : ((String) obj).trim());
    }
}
