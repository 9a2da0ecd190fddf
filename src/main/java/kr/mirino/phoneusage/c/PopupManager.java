/*
 * An adapter over popup.PopupManager. showPopup wraps a PopupCloseListener in an instance of this
 * class, passes that instance as the PopupWindow dismiss listener, and onDismiss forwards the
 * close to doClose. The third argument of showPopup is not passed on.
 */
package kr.mirino.phoneusage.c;

import android.view.View;
import android.widget.PopupWindow;

/**
 * Hands on to kr.mirino.phoneusage.popup.PopupManager, with a PopupCloseListener as close listener.
 */
public class PopupManager implements PopupWindow.OnDismissListener {
	private final PopupCloseListener listener;

	PopupManager(PopupCloseListener listener) {
		this.listener = listener;
	}

	public static void showPopup(View view, int anchor, Object unused, PopupCloseListener listener) {
		kr.mirino.phoneusage.popup.PopupManager.showPopup(view, anchor, null, new PopupManager(listener));
	}

	public static void hidePopup() {
		kr.mirino.phoneusage.popup.PopupManager.hidePopup();
	}

	/**
	 * Returns a new instance with no listener; it is useful only for calling dismiss on the popup
	 * that is open.
	 */
	public static PopupManager getWindow() {
		return new PopupManager(null);
	}

	/** Closes the open popup without calling its close listener (the caller cleans up itself). */
	public void dismiss() {
		kr.mirino.phoneusage.popup.PopupManager.dismiss(false);
	}

	@Override
	public void onDismiss() {
		// Instances made by getWindow have no listener, and this check keeps their onDismiss from
		// failing.
		if (listener != null) {
			listener.doClose(this);
		}
	}
}
