/*
 * Walks FragmentSupportActivity's first start with no saved plan. It opens the carrier dialog,
 * sends the user to the overlay permission screen and starts three services. Once overlays are
 * allowed, a pause and resume records the permission as granted. Selected menu items must each
 * start their own screen, and no extra activity may remain queued afterwards.
 */
package kr.mirino.phoneusage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.provider.Settings;
import android.view.MenuItem;

import kr.mirino.phoneusage.PrefUtil;
import kr.mirino.phoneusage.activity.ui.fragment.dialog.CareerDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class FragmentSupportActivityTest {

	/** Services, plan setup until done, the overlay permission, and the menu's screens. */
	@Test
	public void startAndMenu() {
		ActivityController<FragmentSupportActivity> c = Robolectric.buildActivity(FragmentSupportActivity.class).setup();
		FragmentSupportActivity a = c.get();
		ShadowActivity sa = shadowOf(a);
		assertTrue(a.getSupportFragmentManager().findFragmentByTag("dialog") instanceof CareerDialogFragment);
		// Without overlay permission, the first started activity is the overlay settings screen,
		// and the progress flag stays false until a resume finds the permission.
		assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, sa.getNextStartedActivity().getAction());
		assertFalse((Boolean) PrefUtil.load(a, "pref_key_boolean_android_6_0_permission_progress"));
		// Services come off the shadow's queue in start order, so the names must be listed in that
		// order.
		for (String s : new String[] { "PhoneUsageService", "NotificationCheckService", "WifiSharedService" }) {
			assertTrue(shadowOf(a).getNextStartedService().getComponent().getClassName().endsWith(s));
		}
		ShadowSettings.setCanDrawOverlays(true);
		c.pause().resume();
		assertTrue((Boolean) PrefUtil.load(a, "pref_key_boolean_android_6_0_permission_progress"));

		RoboMenu menu = new RoboMenu(a);
		a.onCreateOptionsMenu(menu);
		assertEquals(7, menu.size());
		String[] next = { "DataStoreTutorialActivity", "DataStoreActivity", "WifiNotiActivity", "ChargeLockThemeStorageActivity" };
		// Item 4 is tapped twice. The first tap starts the tutorial; after
		// pref_bool_data_store_first is saved false, the same item opens the store itself.
		int[] item = { 4, 4, 5, 6 };
		for (int i = 0; i < item.length; i++) {
			MenuItem mi = menu.getItem(item[i]);
			a.onOptionsItemSelected(mi);
			assertTrue(sa.getNextStartedActivity().getComponent().getClassName().endsWith(next[i]));
			PrefUtil.save(a, "pref_bool_data_store_first", false);
		}
		// Every started activity has been consumed, so the taps started nothing else.
		assertNull(sa.getNextStartedActivity());
	}
}
