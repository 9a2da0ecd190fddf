/*
 * Builds the main usage screen and tops it with an optional banner image. On each resume and on
 * each update broadcast, updateContent clears UsageCache and rebuilds the inner layout from
 * PlanAdapter views. It then tries to add a banner. setBannerInfo supplies the banner URLs.
 * getBannerImageFromServer either reuses banner.jpeg in the cache directory or downloads the image
 * with BitmapLoader and saves it. Either path ends in addMainBanner, which appends the image.
 * mbAddBanner is reset on every rebuild, so each rebuilt layout gets at most one banner.
 */
package kr.mirino.phoneusage.activity.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import demo.galmoori.datausage.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import kr.mirino.phoneusage.AppLog;
import kr.mirino.phoneusage.BitmapLoader;
import kr.mirino.phoneusage.BitmapLoader.LoadImageCallback;
import kr.mirino.phoneusage.PrefUtil;
import kr.mirino.phoneusage.UsageCache;
import kr.mirino.phoneusage.UsageCsvExporter;
import kr.mirino.phoneusage.history.HistoryManager;
import kr.mirino.phoneusage.history.UsageRecord;
import kr.mirino.phoneusage.callusage.CallUsageProvider;
import kr.mirino.phoneusage.datausage.DataUsageProvider;
import kr.mirino.phoneusage.msgusage.MessageUsageProvider;
import kr.mirino.phoneusage.planadapter.PlanAdapter;
import kr.mirino.phoneusage.service.DataUpdateReceiver;
import kr.mirino.phoneusage.wifi.BannerNavigator;

public class MainFragment extends Fragment {

	/**
	 * Set in onCreateView. updateContent and addMainBanner both look up main_fragment_layout
	 * inside it, so they depend on the view having been created.
	 */
	private ViewGroup mainLayout;
	/**
	 * True once the banner has been appended to the current layout. updateContent clears it so a
	 * fresh layout can get its banner.
	 */
	private boolean mbAddBanner = false;

	/**
	 * Both URLs must be non-null before any banner loading happens.
	 */
	public String mBannerClickUrl;
	public String mBannerImageUrl;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mainLayout = (ViewGroup)inflater.inflate(R.layout.main_fragment, container, false);
		return mainLayout;
	}

	@Override
	public void onResume() {
		super.onResume();
		updateContent("onResume");
		
		// Registered here and unregistered in onPause, so broadcasts only refresh the fragment
		// while it is resumed.
		getActivity().registerReceiver(updateReceiver, new IntentFilter(DataUpdateReceiver.ACTION_UPDATED));
	}
	
	@Override
	public void onPause() {
		super.onPause();
		getActivity().unregisterReceiver(updateReceiver);
	}
	
	/**
	 * A broadcast carrying an "errmsg" extra shows that text as a long toast and leaves the screen
	 * as it is. Without the extra, the whole layout is rebuilt.
	 */
	private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equalsIgnoreCase(DataUpdateReceiver.ACTION_UPDATED)){
				CharSequence msg = intent.getCharSequenceExtra("errmsg");
				if(msg==null){
					updateContent("update broadcast");
					
				}else{
					Toast.makeText(MainFragment.this.getActivity(), msg, Toast.LENGTH_LONG).show();
				}
			}
		}
	};
	
	
	public void updateContent(String title) {
		
		AppLog.log(this, "updateContent " + getActivity() + " " + this);
		// Returns when detached, because every view built below needs the Activity as its context.
		if(getActivity()==null){
			return;
		}
		
		mbAddBanner = false;
		
		UsageCache.clear();
		
		LinearLayout layout = (LinearLayout)mainLayout.findViewById(R.id.main_fragment_layout);
		// The layout is rebuilt from scratch each time, so repeated resumes and broadcasts don't
		// stack duplicate rows.
		layout.removeAllViews();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		TextView txView = new TextView(getActivity());
		txView.setText(R.string.phoneusage);
		txView.setPadding(20, 7, 10, 7);
		txView.setTextColor(0xFF2565AD);
		txView.setBackgroundColor(0xFFBAD8F0);
		txView.setTextSize(16.0f);
		layout.addView(txView, params);
		
		// The order of the addView calls fixes the on-screen order: header, plan overview, reset
		// text, spacer, plan info, then banner and spacers.
		layout.addView(PlanAdapter.getAdapter(getActivity()).getOverview(getActivity()));

		txView = new TextView(getActivity());		
		txView.setGravity(Gravity.CENTER);
		txView.setTextColor(Color.parseColor("#2565AD"));
		txView.setTextSize(17.0f);		
		txView.setText(PlanAdapter.getAdapter(getActivity()).getResetRemainString(getActivity()));
		txView.setBackgroundResource(R.drawable.overview_bg_reset);
		
		layout.addView(txView);
		
		View resetSpacer = new View(getActivity());
		// Spacer sizes are raw pixels (1 × 15), not dp.
		resetSpacer.setLayoutParams(new LinearLayout.LayoutParams(1, 15));
		layout.addView(resetSpacer);
		
		// The plan info view is cast to ViewGroup and must contain TextViews with the ids title
		// and content.
		ViewGroup vGroup = (ViewGroup) PlanAdapter.getAdapter(getActivity()).getPlanInfo(getActivity());
		vGroup.setBackgroundResource(R.drawable.overview_box);
		vGroup.setPadding(50, 5, 30, 15); // left, top, right, bottom
		TextView txItem = (TextView) vGroup.findViewById(R.id.title);
		txItem.setTextColor(0xFF266DBF);
		TextView txItem2 = (TextView) vGroup.findViewById(R.id.content);
		txItem2.setTextColor(0xFF7F7F7F);
		layout.addView(vGroup);
		
		// Debug helper; the button is never attached to the layout
		Button btn = new Button(getActivity());
		btn.setText("Copy");
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UsageCsvExporter.flush(getActivity(), CallUsageProvider.URI_EXCEPTION_MONTH);
				UsageCsvExporter.flush(getActivity(), CallUsageProvider.URI_EXCEPTION);
				UsageCsvExporter.flush(getActivity(), CallUsageProvider.URI_CALL_LOG);
				UsageCsvExporter.flush(getActivity(), CallUsageProvider.URI_CALL_DAY);
				UsageCsvExporter.flush(getActivity(), CallUsageProvider.URI_CALL_MONTH);

				UsageCsvExporter.flush(getActivity(), MessageUsageProvider.URI_EXCEPTION_MONTH);
				UsageCsvExporter.flush(getActivity(), MessageUsageProvider.URI_EXCEPTION);
				UsageCsvExporter.flush(getActivity(), MessageUsageProvider.URI_MSG_LOG);
				UsageCsvExporter.flush(getActivity(), MessageUsageProvider.URI_MSG_DAY);
				UsageCsvExporter.flush(getActivity(), MessageUsageProvider.URI_MSG_MONTH);
				
				UsageCsvExporter.flush(getActivity(), DataUsageProvider.URI_DATA_MONTH);
				UsageCsvExporter.flush(getActivity(), DataUsageProvider.URI_DATA_HOUR);
			}

		});
		
		// If the cached file is reused, runOnUiThread runs addMainBanner at once on the main
		// thread. The banner then lands before the spacer added next. After a download, the banner
		// is appended later, after that spacer.
		getBannerImageFromServer();
		
		View bannerSpacer = new View(getActivity());
		bannerSpacer.setLayoutParams(new LinearLayout.LayoutParams(1, 15));
		layout.addView(bannerSpacer);
		
		// Debug helper that replaces the message log with generated records; never attached to the layout
		Button test = new Button(getActivity());
		test.setText("dummy data");
		test.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				ArrayList<UsageRecord> childInfo = new ArrayList<UsageRecord>();
				
				long now = System.currentTimeMillis();
				// Builds 60 days of data with 6 records per day, 360 records in all. The timestamp
				// steps back 86,400,000 ms each day.
				for(int i=0;i<60;i++){
					childInfo.add(new UsageRecord(21,"114",now,100L));
					childInfo.add(new UsageRecord(31,"114",now,100L));
					childInfo.add(new UsageRecord(21,"114",now,100L));
					childInfo.add(new UsageRecord(31,"114",now,100L));	
					childInfo.add(new UsageRecord(22,"114",now,100L));	
					childInfo.add(new UsageRecord(32,"114",now,100L));
					now = now - (24*60 * 60 * 1000);
				}
				
				
			    // n counts only the rows deleted from the log table. The day, month and
			    // monthly-exception tables are cleared too, so no stale totals remain.
			    int n = getActivity().getContentResolver().delete(MessageUsageProvider.URI_MSG_LOG, null, null);
			    getActivity().getContentResolver().delete(MessageUsageProvider.URI_MSG_MONTH, null, null);
			    getActivity().getContentResolver().delete(MessageUsageProvider.URI_MSG_DAY, null, null);
			    getActivity().getContentResolver().delete(MessageUsageProvider.URI_EXCEPTION_MONTH, null, null);
			   
			    
			    ContentValues[] contentValuesArray = new ContentValues[childInfo.size()];				
				for (int i = 0; i < childInfo.size(); i++) {
					contentValuesArray[i] = childInfo.get(i).getContentValuesForSMS();
				}
				
				// The toast reports the deleted count against the inserted count. The same records
				// then go to HistoryManager.
				int result = getActivity().getContentResolver().bulkInsert(MessageUsageProvider.URI_MSG_LOG, contentValuesArray);
				Toast.makeText(getActivity(), "delete " + n + " insert " + result, Toast.LENGTH_SHORT).show();
				HistoryManager.getAdapter(getActivity()).updateMsgHistory(childInfo);
			}
		});
	}

	public MainFragment() {
		super();
	}
	
	/**
	 * Multiplies by the display density and truncates. For example, 13 dp at density 3.0 gives 39
	 * px.
	 */
	public static int PxFromDp(Context context, float valueDp){
    	Resources resource = context.getResources();
    	DisplayMetrics metrics = resource.getDisplayMetrics();
    	return (int) (valueDp * metrics.density);
	}
	
	final void addMainBanner(){
		// The banner is added at most once per layout build
		if(getActivity()==null ||  mbAddBanner){
			return;
		}
		DisplayMetrics outMetrics = getResources().getDisplayMetrics();
		ImageView imageview = new ImageView(getActivity());
		imageview.setScaleType(ImageView.ScaleType.FIT_XY);
		
		File bannerImage = new File(getActivity().getCacheDir(), "banner.jpeg");
		Bitmap bitmap = BitmapLoader.getInstance(getActivity()).getBitmap(bannerImage);
		// If the file can't be decoded, nothing is added and mbAddBanner stays false, so a later
		// call can try again.
		if(bitmap!=null){
			// Width is the screen width minus a 13 dp margin on each side; height keeps the
			// bitmap's aspect ratio. For example, on a 1080 px wide screen at density 3, width is
			// 1080 − 78 = 1002. A 640×100 bitmap then gets height 1002·100/640, which integer
			// division makes 156.
			int width = outMetrics.widthPixels-PxFromDp(getActivity(), 13)*2;
			int height =  (width*bitmap.getHeight()/bitmap.getWidth());
			LinearLayout.LayoutParams  params = new LinearLayout.LayoutParams(width, height);
			params.setMargins(PxFromDp(getActivity(), 13), 0, PxFromDp(getActivity(), 13), 0);
			LinearLayout layout = (LinearLayout)mainLayout.findViewById(R.id.main_fragment_layout);
			
			View bannerSpacer = new View(getActivity());
			bannerSpacer.setLayoutParams(new LinearLayout.LayoutParams(1, 15));
			layout.addView(bannerSpacer);
			
			imageview.setImageBitmap(bitmap);
			layout.addView(imageview, params);
			imageview.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// mBannerClickUrl is read when the banner is clicked, so a later setBannerInfo
					// changes where it leads.
					new BannerNavigator().moveBannerPage(getActivity(), mBannerClickUrl);
				}
			});
			mbAddBanner = true;
		}
	}
	
	/**
	 * Only stores the URLs; loadBanner or the next updateContent starts the fetch.
	 */
	public void setBannerInfo(String clickUrl, String imageUrl){
		mBannerClickUrl = clickUrl;
		mBannerImageUrl = imageUrl;
	}
	
	public void loadBanner(){
		getBannerImageFromServer();
	}
	
	private void getBannerImageFromServer(){
		if(mBannerClickUrl == null || mBannerImageUrl == null)
			return;
		
		// The cached banner file is reused while the image URL is unchanged and the file is there
		String last = (String)PrefUtil.load(getActivity(), "pref_str_main_banner");
		if(mBannerImageUrl.equals(last) && new File(getActivity().getCacheDir(), "banner.jpeg").exists()){
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					addMainBanner();
				}
			});
			return;
		}
		
		// addMainBanner is posted with runOnUiThread, so the views change on the main thread
		// whichever thread delivers this callback.
		LoadImageCallback callback = new LoadImageCallback() {
			@Override
			public void onLoadImageComplete(Bitmap bitmap) {
				if(bitmap==null || getActivity()==null){
					return;
				}

				File cacheDir = getActivity().getCacheDir();
				File bannerImage = new File(cacheDir, "banner.jpeg");
				// The old file is removed before writing, so only the new image can be left under
				// banner.jpeg.
				if(bannerImage.exists()){
					bannerImage.delete();
				}
				
				try {
					if(bitmap.getWidth()>0 && bitmap.getHeight()>0){
						FileOutputStream fos = new FileOutputStream(bannerImage);
						// The URL is saved only when compress reports success. After a failed
						// write, the stored URL no longer matches, and the next call downloads
						// again.
						if(bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)){
							PrefUtil.save(getActivity(), "pref_str_main_banner", mBannerImageUrl);
						}
						fos.close();
					}
					// The downloaded bitmap is recycled here. addMainBanner decodes the saved file
					// again instead of using it.
					bitmap.recycle();
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							addMainBanner();
						}
					});
				} catch(Exception e){
				}
			}
		};
		
		BitmapLoader.getInstance(getActivity()).loadImage(mBannerImageUrl, true, callback);
	}
}
