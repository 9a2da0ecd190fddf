// Stand-in for the Kakao SDK's com.kakao.widget.LoginButton (no registry serves that SDK): a plain
// button that signs in one account only when the user taps it and hands that account's id to
// the OnLoginListener. Nothing is fetched.
package com.kakao.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

public class LoginButton extends Button implements View.OnClickListener {

	/** The one account this stand-in signs in. */
	public static final String ACCOUNT_ID = "1000000001";

	public interface OnLoginListener {
		void onLogin(String userId);
	}

	private OnLoginListener listener;

	public LoginButton(Context context) {
		this(context, null);
	}

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnClickListener(this);
	}

	public void setOnLoginListener(OnLoginListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		if (listener != null) {
			listener.onLogin(ACCOUNT_ID);
		}
	}
}
