/*
 * Drives the plan setup wizard and the usage adjustment dialog through FragmentSupportActivity. It
 * finds the top dialog fragment by its shared tag and works its views by type. Each setup step
 * (carrier, optional network, plan, reset day) replaces the dialog under that tag, and the
 * negative button steps back one. Confirming the last step saves carrier, plan and reset day,
 * stores an end time and broadcasts an initial update request. Adjustment accepts only valid whole
 * numbers and shows the saved value when reopened.
 */
package kr.mirino.phoneusage.activity.ui.fragment.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import demo.galmoori.datausage.R;

import java.util.ArrayList;

import kr.mirino.phoneusage.AppLog;
import kr.mirino.phoneusage.activity.FragmentSupportActivity;
import kr.mirino.phoneusage.activity.ui.KeyValue;
import kr.mirino.phoneusage.activity.ui.SelectListView;
import kr.mirino.phoneusage.activity.ui.TitleUnitEditText;
import kr.mirino.phoneusage.planadapter.GeneticPlanAdapter;
import kr.mirino.phoneusage.planadapter.KT_UNLIMITED;
import kr.mirino.phoneusage.planadapter.PlanAdapter;
import kr.mirino.phoneusage.service.DataUpdateReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowSettings;

/** Plan setup wizard and adjust usage, driven through their lists and buttons. */
@RunWith(RobolectricTestRunner.class)
public class UsageDialogsTest {
	FragmentSupportActivity a;

	/**
	 * Overlays are always allowed, so no settings page intervenes. setupDone stores an end time,
	 * which skips the carrier dialog and lets the menu open adjustment.
	 */
	void launch(boolean setupDone) {
		ShadowSettings.setCanDrawOverlays(true);
		if (setupDone) {
			AppLog.getSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication()).edit().putLong("end", 1L).commit();
		}
		a = Robolectric.buildActivity(FragmentSupportActivity.class).setup().get();
	}

	/**
	 * Idles the main looper first because fragment transactions run asynchronously after commit;
	 * returns null once no dialog is left.
	 */
	GeneticDialogFragment top() {
		shadowOf(Looper.getMainLooper()).idle();
		return (GeneticDialogFragment) a.getSupportFragmentManager().findFragmentByTag("dialog");
	}

	/**
	 * Builds a fresh menu on each call so the indexes match what onCreateOptionsMenu produces now.
	 * Here 0 reopens carrier selection and 1 opens data adjustment.
	 */
	void menu(int index) {
		RoboMenu menu = new RoboMenu(a);
		a.onCreateOptionsMenu(menu);
		a.onOptionsItemSelected(menu.getItem(index));
	}

	<T extends View> ArrayList<T> find(View v, Class<T> type, ArrayList<T> out) {
		// Depth-first search of v and its descendants, adding matches to out in layout order.
		if (type.isInstance(v)) {
			out.add(type.cast(v));
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			find(((ViewGroup) v).getChildAt(i), type, out);
		}
		return out;
	}

	/**
	 * The first SelectListView in the current dialog, or null for a step with no list, such as a
	 * carrier without a plan table.
	 */
	SelectListView list() {
		ArrayList<SelectListView> l = find(top().getMainView(), SelectListView.class, new ArrayList<SelectListView>());
		return l.isEmpty() ? null : l.get(0);
	}

	void tap(String label) {
		SelectListView l = list();
		for (int i = 0; i < l.getCount(); i++) {
			// Matches on the KeyValue's key, the shown label; a missing label fails with that
			// label as the message.
			if (((KeyValue) l.getAdapter().getItem(i)).key.equals(label)) {
				l.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError(label);
	}

	/**
	 * Fills the last texts.length fields in order. type("15") sets only the bottom field, while
	 * type("2048", "100", "50") fills the last three.
	 */
	void type(String... texts) {
		ArrayList<EditText> e = find(top().getMainView(), EditText.class, new ArrayList<EditText>());
		for (int i = 0; i < texts.length; i++) {
			e.get(e.size() - texts.length + i).setText(texts[i]);
		}
	}

	/** The main screen's text. */
	String mainText() {
		StringBuilder b = new StringBuilder();
		for (android.widget.TextView t : find(a.findViewById(R.id.main_fragment_layout), android.widget.TextView.class, new ArrayList<android.widget.TextView>())) {
			b.append(t.getText()).append('\n');
		}
		return b.toString();
	}

	View button(int id) {
		return top().getMainView().findViewById(id);
	}

	void click(int id) {
		button(id).performClick();
	}

	@Test
	public void ktPlanIsSavedWithResetDayAndUpdateRequested() {
		launch(false);
		assertTrue(top() instanceof CareerDialogFragment);
		// Positive stays disabled until a carrier is picked.
		assertFalse(button(R.id.button_positive).isEnabled());
		tap("KT");
		click(R.id.button_positive);
		assertTrue(top() instanceof PlanDialogFragment);
		tap("순 데이터 6.4GB (LTE)");
		click(R.id.button_positive);
		// The step after the plan is the reset day, a single field.
		type("15");
		click(R.id.button_positive);
		assertNull(top());

		SharedPreferences p = AppLog.getSharedPreferences(a);
		assertEquals("kt", p.getString("carrier", null));
		assertEquals(KT_UNLIMITED.SOON_DATA64, p.getInt("plan", 0));
		assertEquals(15, p.getInt("reset_date", 0));
		assertTrue(p.getLong("end", -1) > 0);
		// The first broadcast must be the update request, limited to this package and flagged
		// init.
		Intent sent = shadowOf(a.getApplication()).getBroadcastIntents().get(0);
		assertEquals(DataUpdateReceiver.ACTION_REQUEST_UPDATE, sent.getAction());
		assertTrue(sent.getBooleanExtra("init", false) && a.getPackageName().equals(sent.getPackage()));
		GeneticPlanAdapter plan = PlanAdapter.getAdapter(a);
		assertEquals(KT_UNLIMITED.SOON_DATA64, plan.type);
		// The 6.4GB plan stores data as 6553, which matches 6.4 × 1024 = 6553.6 cut to a whole
		// number.
		assertEquals(6553, plan.data);
		assertTrue(mainText(), mainText().contains("순 데이터 6.4GB (LTE)"));
	}

	@Test
	public void customEntryAndCarrierWithoutPlanTable() {
		launch(false);
		tap("기타 (수동 설정)");
		click(R.id.button_positive);
		assertTrue(top() instanceof CustomDataCallMsgDialogFragment);
		// Leaving the third field empty keeps positive disabled; filling all three enables it.
		type("2048", "100", "");
		assertFalse(button(R.id.button_positive).isEnabled());
		type("2048", "100", "50");
		click(R.id.button_positive);
		// 32 is refused as a reset day, while 1 is accepted.
		type("32");
		assertFalse(button(R.id.button_positive).isEnabled());
		type("1");
		click(R.id.button_positive);
		SharedPreferences p = AppLog.getSharedPreferences(a);
		assertEquals("custom", p.getString("carrier", null));
		// Summing data, call, message and reset day checks that all four were saved: 2048 + 100 +
		// 50 + 1 = 2199.
		assertEquals(2048 + 100 + 50 + 1, p.getInt("plan_data", 0) + p.getInt("plan_call", 0) + p.getInt("plan_message", 0) + p.getInt("reset_date", 0));

		// Menu item 0 restarts carrier selection on top of the existing setup.
		menu(0);
		tap("SKT");
		click(R.id.button_positive);
		assertTrue(top() instanceof PlanDialogFragment);
		// SKT's plan step shows no list, and positive falls through to the manual entry dialog.
		assertNull(list());
		click(R.id.button_positive);
		assertTrue(top() instanceof CustomDataCallMsgDialogFragment);
	}

	@Test
	public void mvnoPicksNetworkThenBackReturnsStepByStep() {
		launch(false);
		tap("MVNO (알뜰폰)");
		click(R.id.button_positive);
		assertTrue(top() instanceof SubBrandSelectDialogFragment);
		tap("KT 망");
		click(R.id.button_positive);
		assertTrue(top() instanceof PlanDialogFragment);
		// More than 60 plans are listed for the chosen network.
		assertTrue(list().getCount() > 60);
		// Each negative goes back one step; from the carrier step it closes the wizard without
		// storing end.
		click(R.id.button_negative);
		assertTrue(top() instanceof SubBrandSelectDialogFragment);
		click(R.id.button_negative);
		assertTrue(top() instanceof CareerDialogFragment);
		click(R.id.button_negative);
		assertNull(top());
		assertFalse(AppLog.getSharedPreferences(a).contains("end"));
	}

	@Test
	public void adjustDataUsageSavesOnlyWholeNumbers() {
		launch(true);
		menu(1);
		assertTrue(top() instanceof AdjustUsageDialogFragment);
		// Empty, non-numeric and 3000000000, which is larger than an int can hold, each leave
		// positive disabled.
		for (String bad : new String[] { "", "12a", "3000000000" }) {
			type(bad);
			assertFalse(bad, button(R.id.button_positive).isEnabled());
		}
		type("123");
		click(R.id.button_positive);
		assertNull(top());
		// The saved value reaches the main screen's text.
		assertTrue(mainText(), mainText().contains("123"));
		menu(1);
		// Reopening shows the saved 123 in the first field.
		assertEquals(123f, Float.parseFloat(find(top().getMainView(), EditText.class, new ArrayList<EditText>()).get(0).getText().toString()), 0f);
	}

	@Test
	public void adjustWibroUsageShowsAndSavesItsOwnMonth() {
		launch(true);
		// Shown under the tag dialog so top() finds it like any menu-opened dialog.
		new AdjustUsageDialogFragment(AdjustUsageDialogFragment.TYPE_WIBRO).show(a.getSupportFragmentManager(), "dialog");
		type("5");
		click(R.id.button_positive);
		assertNull(top());
		new AdjustUsageDialogFragment(AdjustUsageDialogFragment.TYPE_WIBRO).show(a.getSupportFragmentManager(), "dialog");
		// Reopened, the wibro dialog shows the 5 it saved.
		assertEquals(5f, Float.parseFloat(find(top().getMainView(), EditText.class, new ArrayList<EditText>()).get(0).getText().toString()), 0f);
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void adjustRowsAreShownWholeAt360dp() {
		launch(true);
		menu(1);
		// The data adjustment dialog holds exactly two TitleUnitEditText rows.
		ArrayList<TitleUnitEditText> rows = find(top().getMainView(), TitleUnitEditText.class, new ArrayList<TitleUnitEditText>());
		assertEquals(2, rows.size());
		for (TitleUnitEditText row : rows) {
			int height = row.getHeight();
			// Remeasures at the laid-out width with an unspecified height (spec 0) to get the
			// height each row wants. Equality with its laid-out height means the row was not cut
			// off at 360dp.
			row.measure(View.MeasureSpec.makeMeasureSpec(row.getWidth(), View.MeasureSpec.EXACTLY), 0);
			assertEquals(row.getMeasuredHeight(), height);
		}
	}
}
