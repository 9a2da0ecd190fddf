/*
 * Two-step end of the plan wizard, built on GeneticDialogFragment. Each step builds its numeric
 * fields in onStart and re-validates on every edit to enable the positive button. The shared data
 * table and plan object pass to the next step through FragmentSupportActivity.showDialog. The last
 * step writes the plan to the default preferences, records setup as ended, broadcasts an update
 * request inside the package and pops the whole back stack.
 */
package kr.mirino.phoneusage.activity.ui.fragment.dialog;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;

import demo.galmoori.datausage.R;

import java.util.Hashtable;

import kr.mirino.phoneusage.AppLog;
import kr.mirino.phoneusage.activity.FragmentSupportActivity;
import kr.mirino.phoneusage.activity.ui.TitleUnitEditText;
import kr.mirino.phoneusage.planadapter.GeneticPlanAdapter;
import kr.mirino.phoneusage.planadapter.KT_UNLIMITED;
import kr.mirino.phoneusage.service.DataUpdateReceiver;

/**
 * Last wizard steps. Step 0 takes the data (MB), call (minutes) and message allowances into
 * the plan; step 1 takes the reset day, saves the plan and closes the wizard.
 */
public class CustomDataCallMsgDialogFragment extends GeneticDialogFragment {
	GeneticPlanAdapter plan;
	int step;
	TitleUnitEditText[] fields;

	/**
	 * A fragment recreated through this constructor has a null plan and step 0.
	 */
	public CustomDataCallMsgDialogFragment() {
	}

	public CustomDataCallMsgDialogFragment(Hashtable<String, String> data, GeneticPlanAdapter plan, int step) {
		this.data = data;
		this.plan = plan;
		this.step = step;
	}

	@Override
	public void onStart() {
		super.onStart();
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);
		if (step == 0) {
			setTitle(R.string.custom_plan);
			fields = new TitleUnitEditText[] { field(R.string.custom_plan_data, "MB"),
					field(R.string.custom_plan_call, getString(R.string.unit_call_min)),
					field(R.string.custom_plan_message, getString(R.string.unit_msg_count)) };
			setPositiveButton(getString(R.string.popup_next), new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// check() enables Next only when every field parses, so these parseInt calls
					// do not throw.
					plan.data = Integer.parseInt(fields[0].getText());
					plan.call = Integer.parseInt(fields[1].getText());
					plan.message = Integer.parseInt(fields[2].getText());
					// The same plan object moves to step 1, which reads resetDate from it.
					FragmentSupportActivity.showDialog(CustomDataCallMsgDialogFragment.this,
							new CustomDataCallMsgDialogFragment(data, plan, 1));
				}
			});
		} else {
			setTitle(R.string.setup_reset_date);
			fields = new TitleUnitEditText[] { field(R.string.setup_reset_date_title, getString(R.string.unit_reset_day)) };
			// Prefills the plan's reset day, or 1 when it has none (0 or less).
			fields[0].setText(String.valueOf(plan.resetDate > 0 ? plan.resetDate : 1));
			setPositiveButton(getString(R.string.setup_done), new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					savePlan(getActivity(), plan, Integer.parseInt(fields[0].getText()));
					// An inclusive pop with a null name clears the whole back stack, which closes
					// every wizard step and triggers the activity's refresh.
					getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
				}
			});
		}
		setNegativeButton(getString(R.string.popup_back), null);
		for (TitleUnitEditText f : fields) {
			layout.addView(f);
		}
		// Runs once before any edit, so empty fields start with the button disabled.
		check();
		setView(layout);
	}

	private TitleUnitEditText field(int titleId, String unit) {
		TitleUnitEditText f = new TitleUnitEditText(getActivity());
		f.setTitle(titleId);
		f.setUnit(unit);
		f.setInputType(InputType.TYPE_CLASS_NUMBER);
		f.setTextWatcher(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				check();
			}
		});
		return f;
	}

	/** Next/Done only for whole numbers, and a reset day of 1 to 31. */
	private void check() {
		boolean ok = true;
		for (TitleUnitEditText f : fields) {
			try {
				int v = Integer.parseInt(f.getText());
				// With &=, a single failing field keeps the result false. Step 0 accepts any
				// non-negative count, and step 1 accepts only 1 to 31, so 0 or 32 disables Done.
				ok &= v >= 0 && (step == 0 || (v >= 1 && v <= 31));
			} catch (NumberFormatException e) {
				// Empty text, or a number too large for an int, fails to parse.
				ok = false;
			}
		}
		setEnablePositiveButton(ok);
	}

	/** Stores the plan where PlanAdapter reads it, marks setup done and asks for a first update. */
	static void savePlan(Context context, GeneticPlanAdapter plan, int resetDate) {
		// A KT_UNLIMITED plan is saved by carrier and plan type; any other plan is saved as custom
		// allowances.
		if (plan instanceof KT_UNLIMITED) {
			AppLog.getSharedPreferences(context).edit().putString("carrier", "kt").putInt("plan", plan.type)
					.putInt("reset_date", resetDate).commit();
		} else {
			AppLog.getSharedPreferences(context).edit().putString("carrier", "custom").putInt("plan_data", plan.data)
					.putInt("plan_call", plan.call).putInt("plan_message", plan.message).putInt("reset_date", resetDate).commit();
		}
		// Written after the plan, so the presence of "end" means a plan is stored;
		// FragmentSupportActivity checks this key.
		AppLog.getSharedPreferences(context).edit().putLong("end", System.currentTimeMillis()).commit();
		// setPackage keeps the broadcast inside this app, and the init extra marks it as the first
		// update.
		context.sendBroadcast(new Intent(DataUpdateReceiver.ACTION_REQUEST_UPDATE).putExtra("init", true)
				.setPackage(context.getPackageName()));
	}
}
