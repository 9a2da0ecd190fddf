/*
 * The plan step of the wizard. onStart rebuilds the whole body each time it runs, taking one of
 * two branches by the "carrier" value in the shared data. The "kt" branch builds its list by
 * reflection and keeps Next disabled until a row is tapped. Every other value shows a notice with
 * Next enabled at once. Both branches open CustomDataCallMsgDialogFragment with the same data
 * table.
 */
package kr.mirino.phoneusage.activity.ui.fragment.dialog;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import demo.galmoori.datausage.R;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Hashtable;

import kr.mirino.phoneusage.activity.FragmentSupportActivity;
import kr.mirino.phoneusage.activity.ui.KeyValue;
import kr.mirino.phoneusage.activity.ui.SelectListView;
import kr.mirino.phoneusage.planadapter.CustomPlanAdapter;
import kr.mirino.phoneusage.planadapter.KT_UNLIMITED;

/**
 * Plan step for data.get("carrier"). KT lists the KT_UNLIMITED plans; a carrier whose plan
 * table the app lacks (SKT, LG U+) leads on to the custom entry.
 */
public class PlanDialogFragment extends GeneticDialogFragment {
	SelectListView list;

	public PlanDialogFragment() {
	}

	public PlanDialogFragment(Hashtable<String, String> data) {
		// This step reads "carrier" from the table filled by the earlier steps and passes the same
		// table on.
		this.data = data;
	}

	@Override
	public void onStart() {
		super.onStart();
		setTitle(R.string.select_plan);
		setNegativeButton(getString(R.string.popup_back), null);
		// Every value other than "kt" takes this branch, null included. Calling equals on the
		// literal keeps a missing carrier from throwing.
		if (!"kt".equals(data.get("carrier"))) {
			setPositiveButton(getString(R.string.popup_next), new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The last argument is 0 on this path and 1 for a plan picked from the list.
					FragmentSupportActivity.showDialog(PlanDialogFragment.this,
							new CustomDataCallMsgDialogFragment(data, new CustomPlanAdapter(), 0));
				}
			});
			setEnablePositiveButton(true);
			TextView tv = new TextView(getActivity());
			tv.setPadding(20, 20, 20, 20);
			tv.setText(R.string.plan_table_missing);
			setView(tv);
			// The return keeps the list-building code below from running.
			return;
		}

		setPositiveButton(getString(R.string.popup_next), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each row's value is the constant's number written with String.valueOf below, so
				// parseInt turns it back into the plan code.
				KT_UNLIMITED plan = new KT_UNLIMITED(Integer.parseInt(list.getValue()));
				FragmentSupportActivity.showDialog(PlanDialogFragment.this, new CustomDataCallMsgDialogFragment(data, plan, 1));
			}
		});
		setEnablePositiveButton(false);

		// The plan codes are KT_UNLIMITED's int constants; each name is its toString.
		ArrayList<KeyValue> items = new ArrayList<KeyValue>();
		// getDeclaredFields returns fields in no guaranteed order, so the row order is whatever
		// the runtime gives. Only public static final int fields become rows; every other field is
		// skipped.
		for (Field field : KT_UNLIMITED.class.getDeclaredFields()) {
			int mod = field.getModifiers();
			if (field.getType() == int.class && Modifier.isPublic(mod) && Modifier.isStatic(mod) && Modifier.isFinal(mod)) {
				try {
					// A null receiver is allowed because the field is static. A constant whose
					// read fails is left out of the list.
					int code = field.getInt(null);
					items.add(new KeyValue(new KT_UNLIMITED(code).toString(), String.valueOf(code)));
				} catch (IllegalAccessException e) {
				}
			}
		}
		list = new SelectListView(getActivity());
		list.setItems(items);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping any row is enough to enable Next; the selected value is read only when
				// Next is pressed.
				setEnablePositiveButton(true);
			}
		});
		setView(list);
	}
}
