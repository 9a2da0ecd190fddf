/*
 * An expandable-list adapter over two parallel lists: mGroups[i] is a month label and mChildren[i]
 * holds that month's rows, so both lists must use the same index order. The adapter does not read
 * the list's own expand state. Callers report taps through groupClicked and full collapses through
 * groupCollapse, and the group arrow is drawn from mOpenGroups. Ids are positions and are declared
 * unstable.
 */
package kr.mirino.phoneusage.datastore;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;

import kr.mirino.phoneusage.datastore.data.UsageHistoryData;

/**
 * Point history: a group per month ("yyyy년 MM월"), its point rows as children. The arrow after
 * the month tells whether the group is open.
 */
public class HistoryExpandableAdapter extends BaseExpandableListAdapter {
	private final Context mContext;
	private final ArrayList<String> mGroups;
	private final ArrayList<ArrayList<UsageHistoryData>> mChildren;
	/**
	 * Group positions the caller has reported as open; a set, so one position is never held twice.
	 */
	private final HashSet<Integer> mOpenGroups = new HashSet<Integer>();

	public HistoryExpandableAdapter(Context context, ArrayList<String> groups, ArrayList<ArrayList<UsageHistoryData>> children) {
		mContext = context;
		mGroups = groups;
		mChildren = children;
	}

	public void groupCollapse() {
		// Marks every group closed at once, for when all groups collapse together.
		mOpenGroups.clear();
	}

	public void groupClicked(int groupPosition) {
		// remove returns false when the group was closed, so each call toggles it. For example, a
		// closed group 2 becomes open, and the next call closes it again.
		if (!mOpenGroups.remove(groupPosition)) {
			mOpenGroups.add(groupPosition);
		}
	}

	@Override
	public int getGroupCount() {
		return mGroups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A group past the end of mChildren counts as empty. For example, with 3 groups and 2
		// child lists, group 2 has 0 children.
		return groupPosition < mChildren.size() ? mChildren.get(groupPosition).size() : 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mGroups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mChildren.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Recycled views already carry the layout, so only new ones are inflated.
			convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText(mGroups.get(groupPosition) + (mOpenGroups.contains(groupPosition) ? "  ▲" : "  ▼"));
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		UsageHistoryData data = mChildren.get(groupPosition).get(childPosition);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(data.getName());
		((TextView) convertView.findViewById(android.R.id.text2)).setText(data.getPoint());
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// The rows only display points and cannot be selected.
		return false;
	}
}
