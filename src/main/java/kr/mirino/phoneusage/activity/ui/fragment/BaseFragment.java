/*
 * Base for store screens that finds the activity's banner view by id and reports its laid-out
 * height, so that popups can be placed above it.
 */
package kr.mirino.phoneusage.activity.ui.fragment;

import android.support.v4.app.Fragment;
import android.view.View;

import demo.galmoori.datausage.R;

/**
 * A screen of the points store. Popups sit above the store's bottom banner.
 */
public abstract class BaseFragment extends Fragment {

	/** Height in px of the store's bottom banner (the AdView), 0 without one. */
	public int getAdHeight() {
		View adView = getActivity() == null ? null : getActivity().findViewById(R.id.store_ad_view);
		// Gives 0 before layout, when the fragment is detached, or when the activity has no such
		// view.
		return adView == null ? 0 : adView.getHeight();
	}
}
