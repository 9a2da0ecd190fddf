/*
 * Untitled, and setCancelable(false) stops both back and outside taps from closing it, so only
 * code does. Because hide() is overridden to dismiss, either call removes the window.
 */
package kr.mirino.phoneusage.wifi.common;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import demo.galmoori.datausage.R;

/** A small progress popup shown while a network is being joined. */
public class LoadingPopup extends Dialog {

    public LoadingPopup(Context context, int type) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.popup_wifi_loading);
        setCancelable(false);
    }

    /** Closes it for good, so that the window does not leak. */
    @Override
    public void hide() {
        dismiss();
    }
}
