/*
 * Plain Dialog that inflates dialog_cauly_native, adds a caller-supplied view to its layout_frame
 * LinearLayout, and routes the view's btn_close click and the back key to the listener's cancel.
 * Back dismisses the dialog directly only when no listener was given.
 */
package kr.mirino.phoneusage.activity.ui.fragment.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import demo.galmoori.datausage.R;

public class CaulyNaviveEndingDialog extends Dialog {
	onNativeDialogClickListener mListener;
	private View contentView;
	
	public interface onNativeDialogClickListener {
		public void cancel();
	}
	
	public CaulyNaviveEndingDialog(Context context, int theme, View view,
			onNativeDialogClickListener onDialogClickListener) {
		super(context, theme);
		mListener = onDialogClickListener;
		contentView = view;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.dialog_cauly_native);
		
		if(contentView != null) {
			LinearLayout frameLayout = (LinearLayout) findViewById(R.id.layout_frame);
			frameLayout.addView(contentView);
		}
		
		// The supplied view must contain a btn_close view.
		contentView.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mListener.cancel();
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		// With a listener set, back does not dismiss the dialog here; closing is left to the
		// listener's cancel.
		if(mListener != null) {
			mListener.cancel();
		} else {
			dismiss();
		}
	}
}
