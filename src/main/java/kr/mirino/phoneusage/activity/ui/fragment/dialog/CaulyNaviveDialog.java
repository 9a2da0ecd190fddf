/*
 * Plain Dialog that inflates dialog_cauly_native_normal, places a caller-supplied view into its
 * layout_frame container, and forwards that view's cancel and exit button clicks to the listener.
 * It dismisses nothing itself, so the listener decides what each click does.
 */
package kr.mirino.phoneusage.activity.ui.fragment.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import demo.galmoori.datausage.R;

public class CaulyNaviveDialog extends Dialog {
	onDialogClickListener mListener;
	private View contentView;
	
	/**
	 * okay is fired by the view's exit button and cancel by its cancel button.
	 */
	public interface onDialogClickListener {
		public void okay();
		public void cancel();
	}
	
	public CaulyNaviveDialog(Context context, int theme, View view, onDialogClickListener onDialogClickListener) {
		super(context, theme);
		mListener = onDialogClickListener;
		contentView = view;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.dialog_cauly_native_normal);
		
		if(contentView != null) {
			FrameLayout frame_layout = (FrameLayout) findViewById(R.id.layout_frame);
			frame_layout.addView(contentView);
		}
		
		// The supplied view must contain views with ids cancel and exit, and a listener must have
		// been given.
		contentView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mListener.cancel();
			}
		});
		
		contentView.findViewById(R.id.exit).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mListener.okay();
			}
		});
	}
}
