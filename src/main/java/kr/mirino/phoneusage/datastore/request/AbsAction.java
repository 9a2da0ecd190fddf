/*
 * RequestHistory shows the order the calls take on HttpAction: set the listener, url and param
 * first, then call the no-argument execute.
 */
package kr.mirino.phoneusage.datastore.request;

import android.os.AsyncTask;

/**
 * A request run as an AsyncTask: the url and param make the address, the listener gets the result.
 */
public abstract class AbsAction extends AsyncTask<Object, Object, Object> {

	public abstract void setUrl(String url);

	public abstract void setParam(String param);

	public abstract void execute();

	public abstract void setListener(onCompleteListener listener);
}
