/*
 * Handles the server's reply to the share request that ConnectResultListener sends and tells the
 * user whether it counted. A reply of 1 means success, any other non-null reply shows a failure
 * toast, and a null reply shows nothing.
 */
package kr.mirino.phoneusage.wifi.common;

import android.text.TextUtils;
import android.widget.Toast;

import kr.mirino.phoneusage.PrefUtil;
import kr.mirino.phoneusage.datastore.request.BaseRequest;

class WifiShareCallback implements BaseRequest.HttpCallBack {
    final ConnectResultListener resultListener;

    WifiShareCallback(final ConnectResultListener resultListener) {
        this.resultListener = resultListener;
    }

    @Override
    public void onParsiongData(Object data) {
        String result = (String)data;

        if(result != null)
        {
            if(result.equalsIgnoreCase("1")){
                // The thanks toast also mentions points only when a user id is stored; an empty or
                // missing id gets the plain thanks.
                if(!TextUtils.isEmpty((String) PrefUtil.load(resultListener.owner.view.getContext(),"pref_str_user_id")))
                    Toast.makeText(resultListener.owner.view.getContext(), "Wifi 공유 해주셔서 감사드리며\n포인트 적립이 완료 되었습니다.", Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(resultListener.owner.view.getContext(), "Wifi 공유 해주셔서 감사드립니다.", Toast.LENGTH_SHORT).show();
            }
            else
            {

                Toast.makeText(resultListener.owner.view.getContext(), "포인트 적립에 실패 하였습니다.", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * This two-argument form ignores both arguments.
     */
    @Override
    public void onParsiongData(Object data, Object extra) {
    }

}
