/*
 * Sends one packet to a server URL on an AsyncTask worker thread. The result goes back through a
 * Handler message.
 */
package kr.mirino.phoneusage.lock;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.telredex.app.pts.network.PTSSession;
import com.telredex.packet.pts.Packet;

class SendPacketTask extends AsyncTask<Void, Void, Object> {

	private final Object sentData;
	private final String serverUrl;
	private final Handler callBack;
	protected final ChargeScreenLockView lockView;

	// callBack receives the result as Message.obj; it must not be used for UI work
	SendPacketTask(ChargeScreenLockView lockView, String serverUrl, Object sentData, Handler callBack) {
		super();
		this.lockView = lockView;
		this.serverUrl = serverUrl;
		this.sentData = sentData;
		this.callBack = callBack;
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected Object doInBackground(Void... params) {
		return sendPacket(params);
	}

	/**
	 * A network or parse exception is printed, and null is returned as the result.
	 */
	protected Object sendPacket(Void... values) {
		Object result = null;
		
		try {
			result = PTSSession.sendPacket(serverUrl, new Packet<Object>(sentData)).getData();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	@Override
	protected void onPostExecute(Object result) {
		// onPostExecute runs on the main thread. new Handler() binds to that thread's looper. The
		// callback gets msg.obj, which is null after a failure.
		if(!this.isCancelled()) {
			new Handler().postDelayed(new PostDelayedRunnable(this), 100);
			
			if(callBack != null) {
				Message msg = callBack.obtainMessage();
				msg.obj = result;
				callBack.sendMessage(msg);
			}
		}
	}
}
