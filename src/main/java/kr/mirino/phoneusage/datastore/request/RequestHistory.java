/*
 * execute stores the callback and sends param to the listener address through HttpAction, with a
 * RequestHistoryListener attached. parsing turns a reply body into the list of rows. setParam has
 * to run before execute, because execute reads param at once.
 */
package kr.mirino.phoneusage.datastore.request;

import java.util.ArrayList;

import kr.mirino.phoneusage.datastore.data.UsageHistoryData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Point log request (req=req_point_log...): the callback gets the rows as UsageHistoryData.
 */
public class RequestHistory extends BaseRequest {
	HttpCallBack callback;
	private String param;

	@Override
	public void execute(HttpCallBack callback) {
		// The callback is stored so that parsing, which runs later, can reach it.
		this.callback = callback;
		HttpAction http = new HttpAction();
		http.setListener(new RequestHistoryListener(this));
		http.setUrl("http://203.0.113.10:705/shop/listener?");
		http.setParam(param);
		http.execute();
	}

	@Override
	public void setParam(String param) {
		this.param = param;
	}

	@Override
	public void parsing(Object obj) {
		ArrayList<UsageHistoryData> list = new ArrayList<UsageHistoryData>();
		try {
			// Expects an object whose "data" array holds elements that each carry both keys.
			JSONArray array = new JSONObject((String) obj).getJSONArray("data");
			for (int i = 0; i < array.length(); i++) {
				UsageHistoryData data = new UsageHistoryData();
				data.setPoint(array.getJSONObject(i).getString("point_change"));
				data.setName(array.getJSONObject(i).getString("point_history"));
				list.add(data);
			}
		} catch (JSONException e) {
			// A missing key or a malformed body gives null rather than a partial list, so the
			// callback can tell a failure apart from an empty history.
			list = null;
		}
		callback.onParsiongData(list);
	}
}
