/*
 * Keeps the open window and its close listener in static fields, so one popup exists app-wide.
 * Each window gets a fresh PopupManager as its dismiss listener, and onDismiss is the one place
 * that static state is cleared.
 */
package kr.mirino.phoneusage.popup;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Shows one popup at a time at the bottom of the window, above the bottom offset (the banner).
 * A new popup replaces the open one. The close listener hears every close (back, outside touch,
 * replacement, hidePopup) except dismiss(false).
 */
public class PopupManager implements PopupWindow.OnDismissListener {

	private static PopupWindow sWindow;
	private static PopupWindow.OnDismissListener sCloseListener;

	public static void showPopup(View content, int bottomOffset, Object unused, PopupWindow.OnDismissListener closeListener) {
		hidePopup();
		Context context = content.getContext();
		// Unwraps ContextWrapper layers until an Activity is found; the cast below throws if the
		// view's context does not lead to an Activity.
		while (!(context instanceof Activity) && context instanceof ContextWrapper) {
			context = ((ContextWrapper) context).getBaseContext();
		}
		// The last argument makes the window focusable, so it takes the back key.
		PopupWindow window = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setOnDismissListener(new PopupManager());
		sWindow = window;
		sCloseListener = closeListener;
		window.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.BOTTOM, 0, bottomOffset);
	}

	public static void hidePopup() {
		dismiss(true);
	}

	/** Closes the open popup; with notify false its close listener is not called. */
	public static void dismiss(boolean notify) {
		if (!notify) {
			sCloseListener = null;
		}
		if (sWindow != null) {
			sWindow.dismiss();
		}
	}

	@Override
	public void onDismiss() {
		PopupWindow.OnDismissListener listener = sCloseListener;
		// Statics are cleared before the listener runs, so a listener that opens another popup
		// keeps its new window and listener.
		sWindow = null;
		sCloseListener = null;
		if (listener != null) {
			listener.onDismiss();
		}
	}
}
