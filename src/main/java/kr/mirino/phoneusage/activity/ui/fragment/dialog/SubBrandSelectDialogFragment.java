/*
 * The wizard step that chooses a network. Its list values are the carrier codes that
 * PlanDialogFragment tests, and only "kt" leads to a plan list there. Next writes the picked code
 * into the shared table before it opens the plan step, so that step already sees the code.
 */
package kr.mirino.phoneusage.activity.ui.fragment.dialog;

import android.view.View;
import android.widget.AdapterView;

import demo.galmoori.datausage.R;

import java.util.ArrayList;
import java.util.Hashtable;

import kr.mirino.phoneusage.activity.FragmentSupportActivity;
import kr.mirino.phoneusage.activity.ui.KeyValue;
import kr.mirino.phoneusage.activity.ui.SelectListView;

/**
 * MVNO step: picks the network the MVNO runs on, stores it as "carrier" and opens that
 * network's plan step.
 */
public class SubBrandSelectDialogFragment extends GeneticDialogFragment {
	SelectListView list;

	public SubBrandSelectDialogFragment() {
	}

	public SubBrandSelectDialogFragment(Hashtable<String, String> data) {
		this.data = data;
	}

	@Override
	public void onStart() {
		super.onStart();
		setTitle(R.string.select_sub_brand);
		setPositiveButton(getString(R.string.popup_next), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This overwrites any earlier "carrier" entry in the shared table;
				// PlanDialogFragment reads the entry in its onStart.
				data.put("carrier", list.getValue());
				FragmentSupportActivity.showDialog(SubBrandSelectDialogFragment.this, new PlanDialogFragment(data));
			}
		});
		setNegativeButton(getString(R.string.popup_back), null);
		setEnablePositiveButton(false);

		ArrayList<KeyValue> items = new ArrayList<KeyValue>();
		// The second argument of each KeyValue is the code that Next stores as the carrier.
		items.add(new KeyValue("SKT 망", "skt"));
		items.add(new KeyValue("KT 망", "kt"));
		items.add(new KeyValue("LG U+ 망", "lgu"));
		list = new SelectListView(getActivity());
		list.setItems(items);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				setEnablePositiveButton(true);
			}
		});
		setView(list);
	}
}
