/*
 * The request order, as RequestHistory follows it: setParam, then execute(callback), then parsing,
 * which hands its result to callback.onParsiongData. A subclass keeps the callback from execute so
 * parsing can use it.
 */
package kr.mirino.phoneusage.datastore.request;

/**
 * A server request: setParam gives the query, execute sends it, parsing turns the reply into the
 * data handed to the callback.
 */
public abstract class BaseRequest {

	public interface HttpCallBack {
		void onParsiongData(Object data);

		void onParsiongData(Object data, Object extra);
	}

	public abstract void execute(HttpCallBack callback);

	public abstract void setParam(String param);

	public abstract void parsing(Object obj);
}
