/*
 * Sends a background POST to the set URL with the set parameter appended, then reports on the UI
 * thread: onSuccess with the non-null reply, otherwise onFailed. setListener must be called before
 * execute, since onPostExecute calls the listener unconditionally.
 */
package kr.mirino.phoneusage.datastore.request;

import android.util.Log;

import com.telredex.app.pts.network.ServerList;

public class HttpAction  extends AbsAction {

	private String mUrl;
	private String mParam;
	private onCompleteListener mListener;
	
	@Override
	public void setUrl(String url) {
		mUrl = url;
	}

	@Override
	public void setParam(String param) {
		mParam = param;	
	}

	@Override
	public void execute() {
		// A null parameter becomes empty so the URL is not suffixed with "null".
		if (mParam == null) {
			mParam = "";
		}
		execute(mUrl+mParam);
	}

	@Override
	public void setListener(onCompleteListener listener) {
		mListener = listener;		
	}
	
	@Override
	protected Object doInBackground(Object... sParam) {
		String result = ServerList.getServerPost((String)sParam[0]);
		Log.d("DataStore" , "HttpAction doInBackground :: " + result);
		return result;	
	}
	
	@Override
	protected void onPostExecute(Object result) {
		Log.d("DataStore" , "HttpAction onPostExecute object : " + result);
		if (result != null) {
			mListener.onSuccess(result);
		} else {
			mListener.onFailed();
		}
	}
}
