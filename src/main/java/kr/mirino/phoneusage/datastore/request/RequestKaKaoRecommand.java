/*
 * Asks the server, off the UI thread, for a user code tied to the stored pref_str_user_id and
 * parses "data.user_cdnum" and "data.point" into a two-element array. The listener is called on
 * the UI thread only when both are present and non-empty; a null reply, JSON error or empty field
 * yields null and no callback.
 */
package kr.mirino.phoneusage.datastore.request;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.telredex.app.pts.network.ServerList;

import kr.mirino.phoneusage.PrefUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestKaKaoRecommand extends AsyncTask<String, String, String []>{
	
	private lRecommandId listener;
	private Context mContext;
	
	public RequestKaKaoRecommand(Context c, lRecommandId lis) {
		listener = lis;
		this.mContext = c;
	}
	
	private String[] parsingJsonData(String data) {
		if (data == null) {
			return null;
		}
		// Slot 0 holds the user code, slot 1 the point value.
		String resultArray[] = new String[2];
		try {
			JSONObject jsonObject = new JSONObject(data);
			jsonObject = jsonObject.getJSONObject("data");
			String userId = jsonObject.getString("user_cdnum");
			String point = jsonObject.getString("point");
			if ( userId != null && !TextUtils.isEmpty(userId) && point !=null && !TextUtils.isEmpty(point)) {
				resultArray[0] = userId;
				resultArray[1] = point;
			}else{
				return null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		
		return resultArray;
	}
	
	@Override
	protected String[] doInBackground(String... params) {
		// Arguments passed to execute are ignored; the query is built entirely from the stored
		// user id.
		String param = "?req=req_usercode_generate"
				+ "&kakao_cd=" + PrefUtil.load(mContext, "pref_str_user_id");
		String s = ServerList.getServerPost("http://203.0.113.10:705/shop/listener" + param);
		return parsingJsonData(s);
	}
	
	@Override
	protected void onPostExecute(String[] result) {
		if ( result != null ) {
			listener.onSuccess(result);
		}
		
	}
	
	/**
	 * arr[0] is the user code and arr[1] the point value, both non-empty strings.
	 */
	public static interface lRecommandId {
		public void onSuccess( String arr[] );
	}
}
