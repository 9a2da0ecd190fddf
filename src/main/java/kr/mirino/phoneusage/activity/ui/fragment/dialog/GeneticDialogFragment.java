/*
 * A reusable dialog shell that subclasses fill in. onCreateView inflates one layout and keeps
 * references to its title, body and two buttons, and the setters write into those references. The
 * fields stay null until onCreateView has run, so a setter called earlier would fail. onStart
 * widens the window. The data table moves through the wizard: each step reads it and passes the
 * same table to the next step.
 */
package kr.mirino.phoneusage.activity.ui.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import demo.galmoori.datausage.R;

import java.util.Hashtable;

/**
 * Dialog with a title, a body and two buttons. The views exist before onStart, so subclasses
 * fill them from their onStart through the setters. A negative button without a listener
 * closes the dialog, which returns to the previous wizard step.
 */
public class GeneticDialogFragment extends DialogFragment {
	/**
	 * Holds the answers gathered by the wizard steps. Subclasses set it in their constructors and
	 * pass the same table to the next step, so a put in one step is seen by every later step.
	 */
	protected Hashtable<String, String> data;
	private View mainView;
	private TextView title;
	private FrameLayout body;
	private Button positive;
	private Button negative;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// The window title is dropped because the layout draws its own title view.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.dialog_genetic, container, false);
		title = (TextView) mainView.findViewById(R.id.dialog_title);
		body = (FrameLayout) mainView.findViewById(R.id.dialog_body);
		positive = (Button) mainView.findViewById(R.id.button_positive);
		negative = (Button) mainView.findViewById(R.id.button_negative);
		return mainView;
	}

	/**
	 * A full-width window measures the body at one exact width. In a wrap-content window a first
	 * loose-width pass sets the body's height, and rows that wrap more at the final width are cut.
	 */
	@Override
	public void onStart() {
		super.onStart();
		getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public View getMainView() {
		return mainView;
	}

	public void setTitle(int resId) {
		title.setText(resId);
	}

	public void setView(View view) {
		// Clearing the body first keeps exactly one view in it. When onStart runs again after the
		// dialog is hidden and shown, the content is replaced rather than stacked.
		body.removeAllViews();
		body.addView(view);
	}

	public void setPositiveButton(String text, View.OnClickListener listener) {
		positive.setText(text);
		positive.setOnClickListener(listener);
		// Buttons become visible only here, so a subclass that never calls this setter leaves the
		// button as the layout declares it.
		positive.setVisibility(View.VISIBLE);
	}

	public void setNegativeButton(String text, View.OnClickListener listener) {
		negative.setText(text);
		// A null listener means the button just closes the dialog. dismiss closes only this dialog
		// fragment.
		if (listener == null) {
			listener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
				}
			};
		}
		negative.setOnClickListener(listener);
		negative.setVisibility(View.VISIBLE);
	}

	/**
	 * Subclasses disable the positive button first and enable it on a list tap, so Next cannot run
	 * before a row has been picked.
	 */
	public void setEnablePositiveButton(boolean enabled) {
		positive.setEnabled(enabled);
	}
}
