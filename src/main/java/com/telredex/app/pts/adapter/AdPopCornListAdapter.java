/*
 * Feeds a list with ads from two providers that share one position space: AdPopcorn entries come
 * first and TNK entries follow them. initAdsList empties both arrays and starts AdListLoader,
 * which fetches both lists off the UI thread, then swaps them in on the UI thread and notifies the
 * adapter and the optional refresh listener. A tap needs the hosting DataStoreActivity to report a
 * login. Otherwise it shows a WifiPasswordPopup at the bottom. A logged-in tap fills the shared
 * popup_ad_base layout for the item's provider and shows it through PopupManager. Its OK button
 * starts provider-specific work on a new thread, and small Runnable classes report the results
 * back on the UI thread.
 */
package com.telredex.app.pts.adapter;

import android.app.Activity;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import demo.galmoori.datausage.R;

import kr.mirino.phoneusage.BitmapLoader;
import kr.mirino.phoneusage.activity.ui.fragment.BaseFragment;
import kr.mirino.phoneusage.popup.PopupManager;
import kr.mirino.phoneusage.popup.WifiPasswordPopup;
import kr.mirino.phoneusage.datastore.AdpopcornManager;
import kr.mirino.phoneusage.datastore.DataStoreActivity;
import kr.mirino.phoneusage.datastore.util.ImageManager;
import kr.mirino.phoneusage.datastore.util.TNKManager;

/**
 * 광고 목록에 대한 어댑터
 * 
 */
public class AdPopCornListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
    /**
     * Null until initAdsList runs. It is then replaced as a whole by AdListLoader on the UI
     * thread. List positions 0 to length-1 map straight into this array.
     */
    AdpopcornManager.AdList.List[] mAdPopcornList;
    /**
     * TNK entries sit after every AdPopcorn entry, so their list position is offset by
     * mAdPopcornList.length.
     */
    TNKManager.AdList.List[] mTNKList;
    BaseFragment mFragment;
    /**
     * Optional, and null when unset. It is called once per finished refresh.
     */
    OnListDataRefreshCompletedListener mDataRefreshListener;
    
    /**
     * Called on the UI thread after both new arrays are in place and notifyDataSetChanged has run.
     */
    public static interface OnListDataRefreshCompletedListener {
    	public void dataRefreshCompleted(AdPopCornListAdapter adapter);
    }
    
    /**
     * The fragment supplies the activity used for inflating, images, toasts and popups, and it
     * supplies the ad height passed to every popup.
     */
    public AdPopCornListAdapter(BaseFragment fragment) {
        mFragment = fragment;
    }
    
    public void setOnDataRefreshCompletedListener(OnListDataRefreshCompletedListener listener) {
    	mDataRefreshListener = listener;
    }

    /**
     * Both arrays are emptied before the AdListLoader thread starts, so getCount reports
     * 0 until the arrays are replaced.
     */
    public synchronized void initAdsList() {
    	mAdPopcornList = new AdpopcornManager.AdList.List[0];
    	mTNKList = new TNKManager.AdList.List[0];
        // Each call starts its own loader, and the lists from whichever loader posts to the UI
        // thread last are the ones that stay.
        new Thread(new AdListLoader(this)).start();
    }

    @Override
    public int getCount() {
    	// Each array is counted inside its own try, so a null array adds 0 instead of throwing.
    	// For example, 3 AdPopcorn and 5 TNK entries give 8.
    	int count = 0;
    	try { count += mAdPopcornList.length; } catch(Exception e) { }
    	try { count += mTNKList.length; } catch(Exception e) { }
        return count;
    }

    @Override
    public Object getItem(int position) {
        // Item data is read from the arrays by position in getView and onItemClick, not through
        // getItem.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates the row once and caches its child views in a ViewHolder tag, so a recycled row
        // skips findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(mFragment.getActivity()).inflate(R.layout.ad_list_item, null);
            holder = new ViewHolder();
            holder.thumb = (ImageView) convertView.findViewById(R.id.thumbnail);
            holder.adType = (TextView) convertView.findViewById(R.id.ad_type);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.summary = (TextView) convertView.findViewById(R.id.summary);
            holder.point = (TextView) convertView.findViewById(R.id.point);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        try {
        	// With 3 AdPopcorn entries, position 2 binds mAdPopcornList[2] and position 3 binds
        	// mTNKList[0]. Any exception while binding is swallowed, and the row keeps whatever
        	// content it already had.
        	if (position<mAdPopcornList.length) {
        		decoAdPopcornView(holder, position);
        	} else {
        		decoTNKView(holder, position);
        	}
        	
        } catch (Exception e) { }

        return convertView;
    }
    
    public void decoAdPopcornView(ViewHolder holder, int position) {
        AdpopcornManager.AdList.List item = mAdPopcornList[position];
        BitmapLoader.getInstance(mFragment.getActivity()).displayImage(item.ListIcon, holder.thumb);
        holder.adType.setText(AdpopcornManager.getTypeNameResId(item.CampaignType));
        holder.adType.setBackgroundColor(mFragment.getActivity().getResources().getColor(R.color.default_red_color));
        holder.title.setText(item.Title);
        holder.summary.setText(item.CampaignDescription);
        // Quantity and unit are joined with no separator, so 100 and P give "100P".
        String point = item.RewardQuantity + "" + item.RewardUnit;
        holder.point.setText(point);
    }
    
    public void decoTNKView(ViewHolder holder, int position) {
    	
    	// Turns the list position into a TNK index: with 3 AdPopcorn entries, position 5 becomes
    	// mTNKList[2].
    	position = position - mAdPopcornList.length;
    	
		TNKManager.AdList.List item = mTNKList[position];
        // TNK entries carry no icon field here, so the thumbnail URL is built from app_id by
        // TNKManager.
        String image_url = TNKManager.getImageUrl(item.app_id);
        
        holder.thumb.setTag(image_url);
        ImageManager.getInstance(mFragment.getActivity()).displayImage(image_url, holder.thumb);
        holder.adType.setText(TNKManager.getTypeNameResId(item.actn_id));
        holder.adType.setBackgroundColor(mFragment.getActivity().getResources().getColor(R.color.default_red_color));
        holder.title.setText(item.app_nm);
        holder.summary.setText(item.corp_desc);
        // TNK points always use the fixed unit string after pnt_amt, while AdPopcorn uses each
        // entry's RewardUnit.
        String point = item.pnt_amt + "" + "도돌";
        holder.point.setText(point);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The cast requires the fragment to be hosted in a DataStoreActivity. Without a login, the
        // popup is shown with code 123 and the ad height, and no ad popup opens.
        if (!((DataStoreActivity) mFragment.getActivity()).isLogined()) {
            new WifiPasswordPopup().showBottomPopup(mFragment.getActivity(), 123, mFragment.getAdHeight());
            return;
        }
        
        // One popup layout serves both providers; the handler chosen below fills it.
        View popupView = LayoutInflater.from(mFragment.getActivity()).inflate(R.layout.popup_ad_base, null);
        
        // Uses the same position split as getView.
        if (position<mAdPopcornList.length) {
        	handleAdPopcornItemClick(popupView, position, id);
        } else {
        	handleTNKItemClick(popupView, position);
        }

        // The cancel button is wired after either handler, so both providers share the same close
        // behaviour.
        popupView.findViewById(R.id.btn_cancel).setOnClickListener(new CancelClickListener(this));
        
        // The popup is shown only after its content and buttons have been filled.
        PopupManager.showPopup(popupView, mFragment.getAdHeight(), null, null);
        
    }
    
    /**
     * Fills the shared popup layout for an AdPopcorn entry. The OK button, labelled take_it, hands
     * the item to AdPopcornTakeItClickListener.
     */
    public void handleAdPopcornItemClick(View popupView, int position, long id) {
        // The entry is handed to the OK listener, so a later refresh that replaces the array does
        // not change what OK acts on.
        final AdpopcornManager.AdList.List item = mAdPopcornList[position];

        popupView.findViewById(R.id.ad_type).setVisibility(View.VISIBLE);
        popupView.findViewById(R.id.point).setVisibility(View.VISIBLE);
        ((TextView) popupView.findViewById(R.id.ad_type)).setText(AdpopcornManager.getTypeNameResId(item.CampaignType));
        String point = item.RewardQuantity + "" + item.RewardUnit;
        ((TextView) popupView.findViewById(R.id.point)).setText(point);
        ImageView thumb = (ImageView) popupView.findViewById(R.id.thumbnail);
        BitmapLoader.getInstance(mFragment.getActivity()).displayImage(item.ListIcon, thumb);
        ((TextView) popupView.findViewById(R.id.title)).setText(item.Title);
        ((TextView) popupView.findViewById(R.id.summary)).setText(item.CampaignDescription);
        ((Button) popupView.findViewById(R.id.btn_ok)).setText(R.string.take_it);
        popupView.findViewById(R.id.btn_ok).setOnClickListener(new AdPopcornTakeItClickListener(this, item));
    }
    
    /**
     * Fills the shared popup for a TNK entry, offsetting the position as decoTNKView does. Unlike
     * the AdPopcorn path, it leaves the OK button's label as the layout has it, and the OK click
     * goes to TNKJoinClickListener.
     */
    public void handleTNKItemClick(View popupView, int position) {
    	
    	position = position - mAdPopcornList.length;
    	
		final TNKManager.AdList.List item = mTNKList[position];
		final String image_url = TNKManager.getImageUrl(item.app_id);
		
		// Thumbnail loading is wrapped on its own, so a failure there does not stop the rest of
		// the popup from being filled.
		try {
			ImageView thumb = (ImageView) popupView.findViewById(R.id.thumbnail);
			ImageManager.getInstance(mFragment.getActivity()).displayImage(image_url, thumb);
		} catch(Exception e) {}
		
        popupView.findViewById(R.id.ad_type).setVisibility(View.VISIBLE);
        popupView.findViewById(R.id.point).setVisibility(View.VISIBLE);
        ((TextView) popupView.findViewById(R.id.ad_type)).setText(TNKManager.getTypeNameResId(item.actn_id));
        String point = item.pnt_amt + "" + "도돌";
        ((TextView) popupView.findViewById(R.id.point)).setText(point);
        ((TextView) popupView.findViewById(R.id.title)).setText(item.app_nm);
        ((TextView) popupView.findViewById(R.id.summary)).setText(item.corp_desc);
        popupView.findViewById(R.id.btn_ok).setOnClickListener(new TNKJoinClickListener(this, item));
    }

    public void showProgressDialog() {
    }

    public void hideProgressDialog() {
    }

    /**
     * Caches the five child views of ad_list_item, stored as the row's tag.
     */
    public static final class ViewHolder {
        public ImageView thumb;
        public TextView adType;
        public TextView point;
        public TextView title;
        public TextView summary;
    }

    /**
     * One instance does both the background fetch and the UI-thread publish, and carries the
     * fetched lists between the two runs in its fields.
     */
    private static class AdListLoader implements Runnable {
        final AdPopCornListAdapter adapter;
        AdpopcornManager.AdList.List[] adPopcornList;
        TNKManager.AdList.List[] tnkList;

        AdListLoader(AdPopCornListAdapter adapter) {
            this.adapter = adapter;
        }

        /**
         * Runs twice: first on its own thread, where it fetches both lists and posts itself to the UI
         * thread; there it hands the lists to the adapter.
         */
        @Override
        public void run() {
            // The looper test picks the half that runs. A plain new Thread has no looper, so
            // myLooper is null there and the fetch runs; the same object posted to the UI thread
            // takes the publish half.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                adPopcornList = AdpopcornManager.getAdList(adapter.mFragment.getActivity());
                tnkList = TNKManager.getAdList(adapter.mFragment.getActivity());
                try {
                    // Posts this same object. If the fragment is detached, getActivity returns
                    // null, the exception is caught and the fetched lists are dropped, so the
                    // arrays stay empty as initAdsList left them.
                    adapter.mFragment.getActivity().runOnUiThread(this);
                } catch (Exception e) { }
                return;
            }
            // Both arrays are assigned on the UI thread, where getCount and getView also read
            // them.
            adapter.mAdPopcornList = adPopcornList;
            adapter.mTNKList = tnkList;
            // The adapter is notified before the listener, so the listener already sees the new
            // counts.
            adapter.notifyDataSetChanged();
            if (adapter.mDataRefreshListener != null) {
                adapter.mDataRefreshListener.dataRefreshCompleted(adapter);
            }
        }
    }

    private static class CancelClickListener implements View.OnClickListener {
        final AdPopCornListAdapter adapter;

        CancelClickListener(AdPopCornListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onClick(View v) {
            // The ad popup's cancel button closes it.
            PopupManager.hidePopup();
        }
    }

    /**
     * Carries the entry captured when the popup was filled.
     */
    private static class AdPopcornTakeItClickListener implements View.OnClickListener {
        final AdPopCornListAdapter adapter;
        final AdpopcornManager.AdList.List item;

        AdPopcornTakeItClickListener(AdPopCornListAdapter adapter, AdpopcornManager.AdList.List item) {
            this.adapter = adapter;
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            // The click work runs on a new thread via AdPopcornTakeItTask, not on the UI thread
            // that delivered the click.
            new Thread(new AdPopcornTakeItTask(this)).start();
        }

    }

    /**
     * Its only work on the new thread is to post AdPopcornCampaignAction back to the UI thread.
     */
    private static class AdPopcornTakeItTask implements Runnable {
        final AdPopcornTakeItClickListener listener;

        AdPopcornTakeItTask(AdPopcornTakeItClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void run() {
            // Runs on the click's new thread; the campaign branches run back on the UI thread.
            this.listener.adapter.mFragment.getActivity().runOnUiThread(new AdPopcornCampaignAction(this));
        }
    }

    private static class AdPopcornCampaignAction implements Runnable {
        final AdPopcornTakeItTask task;

        AdPopcornCampaignAction(AdPopcornTakeItTask task) {
            this.task = task;
        }

        @Override
        public void run() {
            // Type "0": if the package is already installed, a toast shows; otherwise the
            // install-check dialog opens, and in both cases the ad popup stays open. Type "1"
            // opens the action-check dialog. Types "2", "3" and any other value open RedirectURL
            // in a browser. Every branch except "0" then hides the popup.
            if (this.task.listener.item.CampaignType.equals("0")) {
                if (AdpopcornManager.checkAppInstalled(this.task.listener.adapter.mFragment.getActivity(), this.task.listener.item.PackageName)) {
                    Toast.makeText(this.task.listener.adapter.mFragment.getActivity(), R.string.already_installed_app_cannot_take_point, Toast.LENGTH_SHORT).show();
                } else {
                    AdpopcornManager.showInstallcheckDialog(this.task.listener.adapter.mFragment.getActivity(), this.task.listener.item, this.task.listener.adapter.mFragment.getAdHeight());
                }
            } else if (this.task.listener.item.CampaignType.equals("1")) {
                AdpopcornManager.showActionCheckDialog(this.task.listener.adapter.mFragment.getActivity(), this.task.listener.item);
                PopupManager.hidePopup();
            } else if (this.task.listener.item.CampaignType.equals("2")) {
                AdpopcornManager.openBrowser(this.task.listener.adapter.mFragment.getActivity(), this.task.listener.item.RedirectURL);
                PopupManager.hidePopup();
            } else if (this.task.listener.item.CampaignType.equals("3")) {
                AdpopcornManager.openBrowser(this.task.listener.adapter.mFragment.getActivity(), this.task.listener.item.RedirectURL);
                PopupManager.hidePopup();
            } else {
                AdpopcornManager.openBrowser(this.task.listener.adapter.mFragment.getActivity(), this.task.listener.item.RedirectURL);
                PopupManager.hidePopup();
            }
            // Logs the campaign type after whichever branch ran.
            Log.d("DEV", "?????? " + this.task.listener.item.CampaignType);
        }
    }

    /**
     * Carries the TNK entry captured when the popup was filled.
     */
    private static class TNKJoinClickListener implements View.OnClickListener {
        final AdPopCornListAdapter adapter;
        final TNKManager.AdList.List item;

        TNKJoinClickListener(AdPopCornListAdapter adapter, TNKManager.AdList.List item) {
            this.adapter = adapter;
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            // The join query and join are network calls, so they run in TNKJoinTask on a
            // new thread.
            new Thread(new TNKJoinTask(this)).start();
        }
    }

    private static class TNKJoinTask implements Runnable {
        final TNKJoinClickListener listener;

        TNKJoinTask(TNKJoinClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void run() {
            // The installed check runs on the background thread, with the TNK entry's app_pkg. If
            // the app is installed, only a toast is posted and no network request is made.
            if (AdpopcornManager.checkAppInstalled(listener.adapter.mFragment.getActivity(), listener.item.app_pkg)) {
                listener.adapter.mFragment.getActivity().runOnUiThread(new AlreadyInstalledToast(this));
            } else {
                // A null join query shows the network message. A ret_cd of "S" or "T" proceeds to
                // the join. Any other ret_cd ends the task with nothing shown.
                TNKManager.JoinQueryResponse queryResponse = TNKManager.requestJoinQuery(listener.adapter.mFragment.getActivity(), listener.item.app_id);
                if (queryResponse == null) {
                    // The activity is read after the network call and is null once the fragment is detached.
                    Activity activity = listener.adapter.mFragment.getActivity();
                    if (activity != null)
                        activity.runOnUiThread(new JoinQueryFailedToast(this));
                } else if ("S".equals(queryResponse.ret_cd) || "T".equals(queryResponse.ret_cd)) {
                    // The join is requested only after the query has been accepted, and the query
                    // response is kept for the dialog.
                    TNKManager.JoinResponse joinResponse = TNKManager.requestJoin(listener.adapter.mFragment.getActivity(), listener.item.app_id);
                    // A detached fragment gives a null activity here, and the catch lets the
                    // thread end quietly.
                    try {
                        Activity activity = listener.adapter.mFragment.getActivity();
                        if (joinResponse == null) {
                            activity.runOnUiThread(new JoinFailedToast(this, activity));
                        } else {
                            activity.runOnUiThread(new JoinCheckDialogOpener(this, queryResponse, joinResponse));
                        }
                    } catch(Exception e) {}
                }
            }
        }
    }

    /**
     * Posted when the TNK app's package is already installed. It shows the same toast as the
     * AdPopcorn install check.
     */
    private static class AlreadyInstalledToast implements Runnable {
        final TNKJoinTask task;

        AlreadyInstalledToast(TNKJoinTask task) {
            this.task = task;
        }

        @Override
        public void run() {
            Toast.makeText(this.task.listener.adapter.mFragment.getActivity(), R.string.already_installed_app_cannot_take_point, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads the activity again when it runs on the UI thread.
     */
    private static class JoinQueryFailedToast implements Runnable {
        final TNKJoinTask task;

        JoinQueryFailedToast(TNKJoinTask task) {
            this.task = task;
        }

        @Override
        public void run() {
            Toast.makeText(this.task.listener.adapter.mFragment.getActivity(), "네트워크가 불안정합니다. 잠시 후 다시 시도해주세요 :(", Toast.LENGTH_SHORT).show();
        }
    }

    private static class JoinFailedToast implements Runnable {
        final Activity activity;
        final TNKJoinTask task;

        JoinFailedToast(TNKJoinTask task, Activity activity) {
            this.task = task;
            this.activity = activity;
        }

        @Override
        public void run() {
            // Uses the activity captured before posting. requestJoin returned null, as a failed join query
            // does, so the same network message is shown.
            Toast.makeText(this.activity, "네트워크가 불안정합니다. 잠시 후 다시 시도해주세요 :(", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Receives both responses, because the dialog choice uses the query response and both dialogs
     * take the join response.
     */
    private static class JoinCheckDialogOpener implements Runnable {
        final TNKManager.JoinQueryResponse queryResponse;
        final TNKManager.JoinResponse joinResponse;
        final TNKJoinTask task;

        JoinCheckDialogOpener(TNKJoinTask task, TNKManager.JoinQueryResponse queryResponse, TNKManager.JoinResponse joinResponse) {
            this.task = task;
            this.queryResponse = queryResponse;
            this.joinResponse = joinResponse;
        }

        @Override
        public void run() {
            // The action comes from the query response, not from the list entry. The install
            // action opens the install-check dialog; any other action opens the action-check
            // dialog, which also gets the query response.
            if (TNKManager.AD_ACTION_INSTALL.equals(this.queryResponse.actn_id)) {
                TNKManager.showInstallCheckDialog(this.task.listener.adapter.mFragment.getActivity(), this.task.listener.item, this.joinResponse, this.task.listener.adapter.mFragment.getAdHeight());
            } else {
                TNKManager.showActionCheckDialog(this.task.listener.adapter.mFragment.getActivity(), this.task.listener.item, this.joinResponse, this.queryResponse, this.task.listener.adapter.mFragment.getAdHeight());
            }
        }
    }

}
