/*
 * Gives a new HistoryAdapter bound to the application context on every call.
 */
package kr.mirino.phoneusage.history;

import android.content.Context;

public class HistoryManager {
	public static HistoryAdapter getAdapter(Context context) {
		return new HistoryAdapter(context.getApplicationContext());
	}
}
