/*
 * Entry activity. Every creation starts the usage, notification and Wi-Fi services, and a
 * back-stack listener refreshes MainFragment once every stacked dialog has closed. On a fresh
 * start it shows MainFragment and opens the plan-setup wizard until the "end" key exists in the
 * default preferences. It also sends the user to the overlay permission screen when drawing over
 * other apps is not allowed. The options menu opens plan setup, the usage adjusters, the data
 * store (tutorial first), Wi-Fi and the charge lock themes.
 */
package kr.mirino.phoneusage.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;

import demo.galmoori.datausage.R;

import java.util.Hashtable;

import kr.mirino.phoneusage.AppLog;
import kr.mirino.phoneusage.PrefUtil;
import kr.mirino.phoneusage.activity.ui.fragment.MainFragment;
import kr.mirino.phoneusage.activity.ui.fragment.dialog.AdjustUsageDialogFragment;
import kr.mirino.phoneusage.activity.ui.fragment.dialog.CareerDialogFragment;
import kr.mirino.phoneusage.datastore.DataStoreActivity;
import kr.mirino.phoneusage.datastore.DataStoreTutorialActivity;
import kr.mirino.phoneusage.lock.ChargeLockThemeStorageActivity;
import kr.mirino.phoneusage.service.NotificationCheckService;
import kr.mirino.phoneusage.service.PhoneUsageService;
import kr.mirino.phoneusage.service.WifiSharedService;
import kr.mirino.phoneusage.wifi.WifiNotiActivity;

/**
 * Launcher: shows MainFragment, starts the services, opens plan setup until it is done, and its
 * menu opens the screens nothing else opens.
 */
public class FragmentSupportActivity extends FragmentActivity {
	/**
	 * Set to true on any resume that finds overlay drawing allowed.
	 */
	private static final String PERMISSION_KEY = "pref_key_boolean_android_6_0_permission_progress";
	private static final int MENU_PLAN = Menu.FIRST;
	private static final int MENU_DATA = Menu.FIRST + 1;
	private static final int MENU_CALL = Menu.FIRST + 2;
	private static final int MENU_MSG = Menu.FIRST + 3;
	private static final int MENU_STORE = Menu.FIRST + 4;
	private static final int MENU_WIFI = Menu.FIRST + 5;
	private static final int MENU_THEME = Menu.FIRST + 6;

	/** Swaps wizard steps; closing next (back) brings current back. */
	public static void showDialog(Fragment current, DialogFragment next) {
		// Removing current and adding next in one back-stack transaction means popping that entry
		// brings current back.
		FragmentTransaction ft = current.getFragmentManager().beginTransaction();
		ft.remove(current);
		ft.addToBackStack(null);
		next.show(ft, "dialog");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This runs on every creation, including after rotation; starting a service that is
		// already running just delivers another start.
		startService(new Intent(this, PhoneUsageService.class));
		startService(new Intent(this, NotificationCheckService.class));
		startService(new Intent(this, WifiSharedService.class));
		getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {

			@Override
			public void onBackStackChanged() {
				// Plan setup has closed: show the plan it saved.
				Fragment main = getSupportFragmentManager().findFragmentById(android.R.id.content);
				// A count of 0 means the last wizard dialog has been popped, for example by the
				// inclusive pop after the plan is saved.
				if (getSupportFragmentManager().getBackStackEntryCount() == 0 && main instanceof MainFragment) {
					((MainFragment) main).updateContent("plan setup");
				}
			}
		});
		// After a recreation the fragment manager restores MainFragment and any open dialog, so
		// adding them again would duplicate them.
		if (savedInstanceState != null) {
			return;
		}
		getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new MainFragment()).commit();
		// savePlan writes "end", so the wizard stops opening on launch once a plan is saved.
		if (!AppLog.getSharedPreferences(this).contains("end")) {
			showPlanSetup();
		}
		if (!canDrawOverlays()) {
			// Opens the system overlay settings page for this package; the flag is saved on the
			// next resume that finds the permission granted.
			startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (canDrawOverlays()) {
			PrefUtil.save(this, PERMISSION_KEY, true);
		}
	}

	private boolean canDrawOverlays() {
		// Below API 23 there is no runtime overlay check, so this counts as allowed.
		return Build.VERSION.SDK_INT < 23 || Settings.canDrawOverlays(this);
	}

	private void showPlanSetup() {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.addToBackStack(null);
		// Starts the wizard with an empty data table. Adding it to the back stack makes the
		// listener fire when the chain ends.
		new CareerDialogFragment(new Hashtable<String, String>(), null).show(ft, "dialog");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_PLAN, 0, R.string.menu_plan_setup);
		menu.add(0, MENU_DATA, 0, R.string.setting_adjust_data_usage);
		menu.add(0, MENU_CALL, 0, R.string.setting_adjust_call_usage);
		menu.add(0, MENU_MSG, 0, R.string.setting_adjust_message_usage);
		menu.add(0, MENU_STORE, 0, R.string.menu_data_store);
		menu.add(0, MENU_WIFI, 0, R.string.menu_wifi);
		menu.add(0, MENU_THEME, 0, R.string.menu_charge_lock_theme);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_PLAN:
			showPlanSetup();
			return true;
		case MENU_DATA:
			// The adjusters are shown without a back-stack entry, so closing them does not trigger
			// the refresh listener.
			new AdjustUsageDialogFragment(AdjustUsageDialogFragment.TYPE_DATA).show(getSupportFragmentManager(), "dialog");
			return true;
		case MENU_CALL:
			new AdjustUsageDialogFragment(AdjustUsageDialogFragment.TYPE_CALL).show(getSupportFragmentManager(), "dialog");
			return true;
		case MENU_MSG:
			new AdjustUsageDialogFragment(AdjustUsageDialogFragment.TYPE_MSG).show(getSupportFragmentManager(), "dialog");
			return true;
		case MENU_STORE:
			// The tutorial stores this key when it first shows.
			boolean first = !PrefUtil.contains(this, "pref_bool_data_store_first");
			startActivity(new Intent(this, first ? DataStoreTutorialActivity.class : DataStoreActivity.class));
			return true;
		case MENU_WIFI:
			startActivity(new Intent(this, WifiNotiActivity.class));
			return true;
		case MENU_THEME:
			startActivity(new Intent(this, ChargeLockThemeStorageActivity.class));
			return true;
		}
		// Ids not listed here fall through to the default handling.
		return super.onOptionsItemSelected(item);
	}
}
