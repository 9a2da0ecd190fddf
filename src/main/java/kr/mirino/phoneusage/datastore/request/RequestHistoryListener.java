/*
 * Hands a successful reply to the RequestHistory it was built with for parsing; a failure is only
 * logged and never reaches RequestHistory.
 */
package kr.mirino.phoneusage.datastore.request;

import android.util.Log;

class RequestHistoryListener implements onCompleteListener {
		final RequestHistory requestHistory;

		RequestHistoryListener(RequestHistory requesthistory)
		{
			requestHistory = requesthistory;
		}

		@Override
		public void onSuccess(Object result) {
			Log.d("DataStore", "onCompleteListener listener onSuccess");
			requestHistory.parsing(result);
		}

		@Override
		public void onFailed() {
			Log.d("DataStore", "onCompleteListener listener onFailed");
		}
	}
