/*
 * A horizontal input row made of a title label, a centred text field and a unit label, with a
 * spinner that can take the unit label's place. Callers set the labels and input type through
 * setters, read or write the field text, and attach watchers. addSpinner hides the unit label and
 * shows the spinner.
 */
package kr.mirino.phoneusage.activity.ui;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import demo.galmoori.datausage.R;

public class TitleUnitEditText extends LinearLayout {

	/**
	 * References are kept so the setters can reach each child after construction.
	 */
	private TextView title = null;
	private EditText editText = null;
	private TextView unit = null;

	private Spinner spinner = null;

	public TitleUnitEditText(Context context) {
		super(context);
		
		this.setOrientation(LinearLayout.HORIZONTAL);
		this.setGravity(Gravity.CENTER_VERTICAL);
		
		title = new TextView(context);
		title.setGravity(Gravity.CENTER);
		editText = new EditText(context);
		editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
		// The 110 dp minimum is converted to pixels, so the field keeps the same physical width on
		// any screen density.
		editText.setMinWidth(PxFromDp(110));
		editText.setGravity(Gravity.CENTER);
		unit = new TextView(context);
		unit.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		
		spinner = new Spinner(getContext());
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.weight = 1;
		
		addView(title, params);
		addView(editText, params);
		addView(unit, params);
		addView(spinner, params);
		
		// The spinner only shows once addSpinner() is called
		spinner.setVisibility(GONE);
	}
	
	/**
	 * Multiplies dp by the display density and truncates toward zero. For example, 110 dp at
	 * density 2.0 gives 220 px, and at density 1.5 gives 165 px.
	 */
	public int PxFromDp(float valueDp){
    	Resources resource = getContext().getResources();
    	DisplayMetrics metrics = resource.getDisplayMetrics();
    	return (int) (valueDp * metrics.density);
	}
	
	/**
	 * Works only by moving focus to the edit text.
	 */
	public void showSoftKeyboard(){
		editText.requestFocus();
	}
	
	/**
	 * Watchers are added rather than replaced, so calling this twice leaves both watchers active.
	 */
	public void setTextWatcher(TextWatcher textWatcher){
		editText.addTextChangedListener(textWatcher);
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		editText.setEnabled(enabled);
	}
	
	public void setTitle(String titleString){
		title.setText(titleString);
	}
	
	public void setTitle(int resId){
		title.setText(resId);
	}
	
	public void setUnit(String unitString){
		unit.setText(unitString);
	}
	
	public void setUnit(int unitId){
		unit.setText(unitId);
	}
	
	public void setInputType(int type){
		editText.setInputType(type);
	}
	
	/**
	 * Returns the field's current contents as a String, read at the moment of the call.
	 */
	public String getText(){
		return editText.getText().toString();
	}
	
	public void setText(String string){
		editText.setText(string);
	}

	// Replaces the unit label with a spinner
	public void addSpinner(ArrayAdapter<String> adapter, AdapterView.OnItemSelectedListener listener) {
		// Calling this again swaps in the new adapter and listener. The unit label stays hidden.
		spinner.setPromptId(R.string.setting_noteification_content);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(listener);
		spinner.setVisibility(VISIBLE);
		unit.setVisibility(GONE);
	}	
}
