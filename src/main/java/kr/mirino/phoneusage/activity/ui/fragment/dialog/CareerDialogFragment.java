/*
 * Shows the first step of plan setup, a carrier chooser with five fixed options. Next stays
 * disabled until an item is tapped. Pressing Next routes on the chosen value: "mvno" opens
 * SubBrandSelectDialogFragment, and "custom" creates a CustomPlanAdapter and opens
 * CustomDataCallMsgDialogFragment. Any other carrier is stored in the shared data table under
 * "carrier" before PlanDialogFragment opens. The same data table is handed to each next dialog.
 */
package kr.mirino.phoneusage.activity.ui.fragment.dialog;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import demo.galmoori.datausage.R;

import java.util.ArrayList;
import java.util.Hashtable;

import kr.mirino.phoneusage.activity.FragmentSupportActivity;
import kr.mirino.phoneusage.activity.ui.KeyValue;
import kr.mirino.phoneusage.activity.ui.SelectListView;
import kr.mirino.phoneusage.planadapter.CustomPlanAdapter;
import kr.mirino.phoneusage.planadapter.GeneticPlanAdapter;

public class CareerDialogFragment extends GeneticDialogFragment {
	private FragmentActivity activity;
	/**
	 * getValue returns the value half of the tapped KeyValue, compared below against "mvno" and
	 * "custom".
	 */
	SelectListView list;
	/**
	 * Replaced by a fresh CustomPlanAdapter when "custom" is chosen and passed on to the custom
	 * dialog.
	 */
	GeneticPlanAdapter plan;
	/**
	 * key and value remember the last carrier written to data, so pressing Next again with the
	 * same choice skips the put.
	 */
	String key;
	String value;

	public CareerDialogFragment() {
	}

	public CareerDialogFragment(Hashtable<String, String> data, GeneticPlanAdapter plan) {
		activity = getActivity();
		this.data = data;
		this.plan = plan;
	}

	@Override
	public void onStart() {
		super.onStart();
		activity = getActivity();
		setTitle(R.string.select_carrier);
		setPositiveButton(activity.getString(R.string.popup_next), new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String selectedValue = list.getValue();
				if (selectedValue.equals("mvno")) {
					SubBrandSelectDialogFragment f = new SubBrandSelectDialogFragment(data);
					FragmentSupportActivity.showDialog(CareerDialogFragment.this, f);
				} else if (selectedValue.equals("custom")) {
					plan = new CustomPlanAdapter();
					CustomDataCallMsgDialogFragment f = new CustomDataCallMsgDialogFragment(data, plan, 0);
					FragmentSupportActivity.showDialog(CareerDialogFragment.this, f);
				} else {
					// For example, the first Next with "kt" finds value null and puts carrier=kt;
					// Next again with "kt" writes nothing; Next with "skt" overwrites it.
					if (value != null) {
						if (!value.equals(selectedValue)) {
							key = "carrier";
							value = selectedValue;
							data.put(key, value);
						}
					} else {
						key = "carrier";
						value = selectedValue;
						data.put(key, value);
					}
					PlanDialogFragment f = new PlanDialogFragment(data);
					FragmentSupportActivity.showDialog(CareerDialogFragment.this, f);
				}
			}
		});
		setNegativeButton(activity.getString(R.string.popup_back), null);
		// Stays disabled until onItemClick below enables it.
		setEnablePositiveButton(false);
		TextView tv = new TextView(activity);
		tv.setText("Carrier");

		LinearLayout ll = new LinearLayout(activity);
		ll.setOrientation(LinearLayout.VERTICAL);
		// Each KeyValue holds a display label first and the value returned by getValue second.
		ArrayList<KeyValue> items = new ArrayList<KeyValue>();
		items.add(new KeyValue("SKT", "skt"));
		items.add(new KeyValue("KT", "kt"));
		items.add(new KeyValue("LG U+", "lgu"));
		items.add(new KeyValue("MVNO (알뜰폰)", "mvno"));
		items.add(new KeyValue("기타 (수동 설정)", "custom"));
		list = new SelectListView(activity);
		list.setItems(items);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Moves focus to the positive button, enables it, and refreshes the adapter so the
				// list redraws with the new selection.
				list.setItemsCanFocus(false);
				getMainView().findViewById(R.id.button_positive).requestFocus();
				setEnablePositiveButton(true);
				((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
			}
		});
		ll.addView(list);
		setView(ll);
	}
}
