/*
 * The user counts as logged in when a user id is stored in preferences. onCreate builds the screen
 * and adds the content fragment only on a fresh start. onResume refreshes the login button, asks
 * RequestKaKaoRecommand for the user's code and points, and checks for a pending install reward.
 * The request reports back through onSuccess, which fills the two text views.
 */
package kr.mirino.phoneusage.datastore;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.calbevik.ad.AdView;
import com.kakao.widget.LoginButton;
import com.telredex.app.pts.adapter.AdPopCornListAdapter;

import demo.galmoori.datausage.R;

import kr.mirino.phoneusage.PrefUtil;
import kr.mirino.phoneusage.activity.ui.fragment.BaseFragment;
import kr.mirino.phoneusage.datastore.request.RequestKaKaoRecommand;
import kr.mirino.phoneusage.datastore.util.TNKManager;

/**
 * The points store: Kakao sign-in, the user's code and points, the offerwall list and the bottom
 * banner. Started with EXTRA_HISTORY it shows the point history instead.
 */
public class DataStoreActivity extends FragmentActivity implements LoginButton.OnLoginListener, RequestKaKaoRecommand.lRecommandId {

	public static final String EXTRA_HISTORY = "extra_history";

	private LoginButton mLoginBtn;

	public static String getKakaoId(Context context) {
		// The cast assumes the preference holds a String, which is how onLogin saves it.
		return (String) PrefUtil.load(context, "pref_str_user_id");
	}

	public boolean isLogined() {
		// A null or empty id both count as logged out.
		return !TextUtils.isEmpty(getKakaoId(this));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_data_store);
		boolean history = getIntent().getBooleanExtra(EXTRA_HISTORY, false);

		mLoginBtn = (LoginButton) findViewById(R.id.btn_kakao_login);
		mLoginBtn.setOnLoginListener(this);
		findViewById(R.id.btn_point_history).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starts a second instance of this activity in history mode on top of this one,
				// instead of swapping fragments here.
				startActivity(new Intent(DataStoreActivity.this, DataStoreActivity.class).putExtra(EXTRA_HISTORY, true));
			}
		});
		// History mode hides the user section (code, points and login).
		findViewById(R.id.layout_store_user).setVisibility(history ? View.GONE : View.VISIBLE);

		AdView adView = new AdView(this, "datastore");
		adView.setId(R.id.store_ad_view);
		((ViewGroup) findViewById(R.id.layout_store_ad)).addView(adView);
		adView.startAd();

		// On recreation the fragment manager restores the fragment by itself, and adding it again
		// would stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.layout_store_content, history ? new DataStoreHistoryFragment() : new OfferwallFragment()).commit();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every return to the screen, so a login made elsewhere, or an id that was
		// cleared, is picked up here.
		mLoginBtn.setVisibility(isLogined() ? View.GONE : View.VISIBLE);
		if (isLogined()) {
			new RequestKaKaoRecommand(this, this).execute();
		}
		// Back from the joined app's install or run: ask for its reward.
		String joinedPackage = (String) PrefUtil.load(this, "pref_str_iad_join_package");
		// The reward is requested only when the joined package is actually installed, and the
		// stored app id is sent with the request.
		if (joinedPackage != null && TNKManager.checkAppInstalled(this, joinedPackage)) {
			TNKManager.requestReward(this, (String) PrefUtil.load(this, "pref_str_iad_join_app_id"));
		}
	}

	@Override
	public void onLogin(String userId) {
		// The id is saved before the request is sent, so isLogined is already true on the next
		// onResume.
		PrefUtil.save(this, "pref_str_user_id", userId);
		mLoginBtn.setVisibility(View.GONE);
		new RequestKaKaoRecommand(this, this).execute();
	}

	/** The user code and points from RequestKaKaoRecommand. */
	@Override
	public void onSuccess(String[] arr) {
		((TextView) findViewById(R.id.txt_user_code)).setText(getString(R.string.store_user_code, arr[0]));
		((TextView) findViewById(R.id.txt_user_point)).setText(getString(R.string.store_user_point, arr[1]));
	}

	/** The offerwall: AdPopcorn ads, then TNK ads. */
	public static class OfferwallFragment extends BaseFragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			ListView list = new ListView(getActivity());
			// One adapter both supplies the rows and handles taps; initAdsList starts filling it
			// after it has been attached to the list.
			AdPopCornListAdapter adapter = new AdPopCornListAdapter(this);
			list.setAdapter(adapter);
			list.setOnItemClickListener(adapter);
			adapter.initAdsList();
			return list;
		}
	}
}
