/*
 * Shows a point history as an expandable list with one group per month, from the current month
 * back twelve months. setGroupList builds the month labels and starts one RequestPoint per month.
 * Each task fetches and parses its month off the UI thread, then on the UI thread appends its rows
 * to the child list it captured and rebuilds the adapter if that list is still current. The two
 * tab buttons call setGroupList with 0 ("save") or 1 ("use"), which swaps in fresh lists so
 * replies for the old tab no longer reach the screen.
 */
package kr.mirino.phoneusage.datastore;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.TextView;

import com.telredex.app.pts.network.ServerList;

import demo.galmoori.datausage.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import kr.mirino.phoneusage.activity.ui.fragment.BaseFragment;
import kr.mirino.phoneusage.datastore.data.UsageHistoryData;
import kr.mirino.phoneusage.PrefUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataStoreHistoryFragment extends BaseFragment{
	
	/**
	 * Number of months before the current one, so there are DATE_MONTH + 1 = 13 groups and 13
	 * requests per tab.
	 */
	public final static int DATE_MONTH = 12;
	/**
	 * The tab button currently painted red; it starts as the earn-history button and is repainted
	 * black when another tab is chosen.
	 */
	View mPrevButtonView = null;
	View mPrentView;
	
	ExpandableListView mHistoryListVIew;
	HistoryExpandableAdapter mHistoryAdapter;
	
	/**
	 * Month labels; index i here pairs with index i of mChildArray once that month's reply has
	 * been added.
	 */
	private ArrayList<String> mGroupArray;
	private ArrayList<ArrayList<UsageHistoryData>> mChildArray ;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		mPrentView = inflater.inflate(R.layout.point_history, null);
		initialize();
		setGroupList( 0 );
		
		return mPrentView;
	}
	
	/**
	 * Category 0 requests the "save" log and 1 the "use" log; the tab buttons only ever pass these
	 * two.
	 */
	final void setGroupList(int category) {
		// These are new list objects rather than the old ones cleared, so tasks still running for
		// the previous tab keep adding to the old child list and cannot mix rows into this one.
		mGroupArray = new ArrayList<String>();
		mChildArray = new ArrayList<ArrayList<UsageHistoryData>>();

		mGroupArray.clear();
		mChildArray.clear();

		String viewType = null;
		if (category == 0) {
			viewType = "save";
		} else if (category == 1) {
			viewType = "use";
		}

		// Labels have the form "yyyy년 MM월"; the month_key below strips "년 " and "월" from them,
		// leaving a six-digit "yyyyMM".
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy년 MM월");

		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("Asia/Seoul"));

		// current month plus the previous DATE_MONTH months
		for (int i = 0; i < DATE_MONTH + 1; i++) {
			if (i != 0) {
				// Stepping back before formatting makes i = 0 label the current month;
				// Calendar.add may clamp the day (the 31st to the 30th), which does not matter
				// since only year and month are formatted.
				cal.add(Calendar.MONTH, -1);
			}
			mGroupArray.add(sdf.format(cal.getTime()));
			
			String param = "http://203.0.113.10:705/shop/listener?req=req_point_log"
					+ "&kakao_cd=" + PrefUtil.load(getActivity(), "pref_str_user_id")
					+ "&log_type=" + viewType
					+ "&month_key=" + mGroupArray.get(i).replace("년 ", "").replace("월", "");
		
			// Thirteen tasks start back to back, each carrying its own month in the URL passed to
			// execute.
			new RequestPoint().execute(param);
		}
	}

	/**
	 * Loads one month's point log; the month is fixed by the URL given to execute.
	 */
	private class RequestPoint extends AsyncTask<String, String, ArrayList<UsageHistoryData>>{
		// The month list of the tab that made this request; a later tab makes a new one.
		private final ArrayList<ArrayList<UsageHistoryData>> childArray = mChildArray;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// execute runs onPreExecute at once, so all thirteen tasks disable both tabs before
			// any reply, and the first task to finish re-enables them.
			mPrentView.findViewById(R.id.btn_exchange_history).setEnabled(false);
			mPrentView.findViewById(R.id.btn_earn_histroy).setEnabled(false);
		}

		@Override
		protected ArrayList<UsageHistoryData> doInBackground(String... params) {
			// A null reply skips parsing and ends in null.
			String result = ServerList.getServerPost(params[0]);
			
			try {
				if (result != null) {
					JSONObject jsonObject = new JSONObject(result);
					JSONArray jsonTempArray = jsonObject.getJSONArray("data");
					ArrayList<UsageHistoryData> tempDataArray =  new ArrayList<UsageHistoryData> ();
					// A month with an empty "data" array gets one row with empty point and name,
					// so its group still has a child; a reply without "data" throws JSONException
					// and ends in null.
					if ( jsonTempArray.length() !=0 ) {
						for (int i = 0; i < jsonTempArray.length(); i++) {
							JSONObject tempObj = jsonTempArray.getJSONObject(i);
							UsageHistoryData historyData = new UsageHistoryData();
							historyData.setPoint(tempObj.getString("point_change"));
							historyData.setName(tempObj.getString("point_history"));
							tempDataArray.add(historyData);
						}
						return tempDataArray;
					}else{
						UsageHistoryData historyData = new UsageHistoryData();
						historyData.setPoint("");
						historyData.setName("");
						tempDataArray.add(historyData);
						
						return tempDataArray;
					}
					
				}
			} catch (JSONException e) {
			}
			
			// Reached on a null reply or any JSON error; onPostExecute turns this into an empty
			// month.
			return null;
		}

		@Override
		protected void onPostExecute(ArrayList<UsageHistoryData> result) {
			mPrentView.findViewById(R.id.btn_exchange_history).setEnabled(true);
			mPrentView.findViewById(R.id.btn_earn_histroy).setEnabled(true);
			// Months are added here on the UI thread, in request order; a failed month keeps its
			// place with no rows, so the later months stay under their own groups.
			childArray.add(result != null ? result : new ArrayList<UsageHistoryData>());
			// Rebuild only if no tab switch has replaced mChildArray since this task was created;
			// stale replies stay in their own list and are never shown.
			if ( childArray == mChildArray ) {
				setExpandableListView();
			}
		}
	}
	
	/**
	 * Called after each month arrives, so the list gets a new adapter up to thirteen times per
	 * tab; nothing is built once the fragment has no activity.
	 */
	private void setExpandableListView() {
		mHistoryListVIew = (ExpandableListView)mPrentView.findViewById(R.id.expand_point_list);
		
		if ( getActivity() == null ||getActivity().getApplicationContext() == null ) {
			return;
		}
		
		mHistoryAdapter = new HistoryExpandableAdapter(getActivity(), mGroupArray, mChildArray);
    	mHistoryListVIew.setAdapter(mHistoryAdapter);
    	mHistoryAdapter.notifyDataSetChanged();
    	
    	// Each rebuild posts its own collapse one second later; run reads the mHistoryAdapter
    	// field, so it acts on whichever adapter is newest by then.
    	new Handler().postDelayed( new Runnable() {
			@Override
			public void run() {
				mHistoryAdapter.groupCollapse();
				mHistoryAdapter.notifyDataSetChanged();
			}
		} , 1000L);

    	mHistoryListVIew.setOnGroupClickListener (new OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// Returning false lets ExpandableListView still do its normal expand or collapse
				// after the adapter records the click.
				mHistoryAdapter.groupClicked(groupPosition);
				return false;
			}
		});
	}
	
	private void initialize() {
		// The earn-history tab counts as selected at start, matching setGroupList(0) in
		// onCreateView; the other tab stays disabled until a reply re-enables it.
		mPrevButtonView = mPrentView.findViewById(R.id.btn_earn_histroy);
		
		((TextView)mPrentView.findViewById(R.id.txt_title)).setText(R.string.point_history);
		mPrentView.findViewById(R.id.btn_exchange_history).setEnabled(false);
		
		mPrentView.findViewById(R.id.title_back)
		.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes the host activity, not just this fragment.
				getActivity().finish();
			}
		});
		
		mPrentView.findViewById(R.id.btn_earn_histroy)
		.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				changeButtonColor(v);
				setGroupList(0);
			}
		});
		
		mPrentView.findViewById(R.id.btn_exchange_history)
		.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				changeButtonColor(v);
				setGroupList(1);
			}
		});
	}
	
	/**
	 * Only Button views are recolored, but any view is stored as the selected one; a null view
	 * turns the previous button black and clears the selection.
	 */
	final void changeButtonColor( View view ) {
		if ( mPrevButtonView != null ) {
			if ( mPrevButtonView instanceof Button) {
				((Button)mPrevButtonView).setTextColor(Color.parseColor("#000000"));
			}
		}
		
		if ( view != null ) {
			if ( view instanceof Button) {
				((Button)view).setTextColor(Color.parseColor("#FF0000"));
			}
		}
		
		mPrevButtonView = view;
	}
}
