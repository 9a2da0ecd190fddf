/*
 * Shows each KeyValue's key in a single-choice row and reports the value of the checked row.
 * setItems replaces the list and the adapter together.
 */
package kr.mirino.phoneusage.activity.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Single-choice list of KeyValue items. The list itself keeps the tapped row checked, so
 * getValue works whatever item-click listener the caller sets.
 */
public class SelectListView extends ListView {
	/**
	 * Starts empty so that getValue works before setItems is called.
	 */
	private ArrayList<KeyValue> items = new ArrayList<KeyValue>();

	public SelectListView(Context context) {
		super(context);
		// Single-choice mode makes the ListView itself track the checked position.
		setChoiceMode(CHOICE_MODE_SINGLE);
	}

	public void setItems(ArrayList<KeyValue> items) {
		this.items = items;
		// A new adapter on each call also clears the checked row.
		setAdapter(new BaseAdapter() {

			@Override
			public int getCount() {
				return SelectListView.this.items.size();
			}

			@Override
			public Object getItem(int position) {
				return SelectListView.this.items.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					// The platform single-choice layout's root is a CheckedTextView, which is why
					// the TextView cast works and the check mark appears.
					convertView = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_single_choice, parent, false);
				}
				((TextView) convertView).setText(SelectListView.this.items.get(position).key);
				return convertView;
			}
		});
	}

	/** The value of the checked row, or null before a tap. */
	public String getValue() {
		int position = getCheckedItemPosition();
		// Checked positions index straight into items, so the list must change only through
		// setItems.
		return position == INVALID_POSITION ? null : items.get(position).value;
	}
}
