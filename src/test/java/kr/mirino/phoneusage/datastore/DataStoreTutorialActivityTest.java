/*
 * Drives the store tutorial activity. It starts with the first-run preference set to true, flips
 * pages with synthetic swipes on the ViewFlipper, and reads each page mark's background resource
 * to see which mark is highlighted. The welcome button then has to start DataStoreActivity and
 * finish the tutorial.
 */
package kr.mirino.phoneusage.datastore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ViewFlipper;

import demo.galmoori.datausage.R;

import kr.mirino.phoneusage.PrefUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The store tutorial. */
@RunWith(RobolectricTestRunner.class)
public class DataStoreTutorialActivityTest {

	/**
	 * Sends a complete gesture to the flipper: down at fromX, a move 40 ms later and an up at 50
	 * ms, all at y 100. fromX greater than toX is a leftward swipe. Only x changes, so the gesture
	 * is a horizontal fling.
	 */
	static void swipe(ViewFlipper flipper, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		flipper.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		flipper.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, toX, 100, 0));
		flipper.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, toX, 100, 0));
	}

	/**
	 * Gets the drawable resource id the mark's current background was made from, using the
	 * Robolectric shadow. The test expects ic_accept on the current page's mark and ic_launcher on
	 * the others.
	 */
	static int mark(DataStoreTutorialActivity activity, int id) {
		return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
	}

	@Test
	public void pagesFlipAndWelcomeOpensTheStore() {
		PrefUtil.save(RuntimeEnvironment.getApplication(), "pref_bool_data_store_first", true);
		DataStoreTutorialActivity activity = Robolectric.buildActivity(DataStoreTutorialActivity.class).setup().get();
		// The activity clears the first-run flag once it is shown, so the tutorial does not appear
		// again.
		assertEquals(false, PrefUtil.load(activity, "pref_bool_data_store_first"));
		ViewFlipper flipper = activity.findViewById(R.id.view_flipper);

		swipe(flipper, 300, 100);
		assertEquals(1, flipper.getDisplayedChild());
		// After the first left swipe, page 1 is shown, the second mark is highlighted and the
		// first mark goes back to ic_launcher.
		assertEquals(R.drawable.ic_accept, mark(activity, R.id.img_page_mark_2));
		assertEquals(R.drawable.ic_launcher, mark(activity, R.id.img_page_mark_1));
		swipe(flipper, 100, 300);
		assertEquals(0, flipper.getDisplayedChild());
		assertEquals(R.drawable.ic_accept, mark(activity, R.id.img_page_mark_1));
		// On page 0, the same rightward swipe lands on page 1 instead of staying put. Page changes
		// wrap around.
		swipe(flipper, 100, 300);
		assertEquals(1, flipper.getDisplayedChild());
		assertEquals(R.drawable.ic_accept, mark(activity, R.id.img_page_mark_2));

		activity.findViewById(R.id.btn_welcome).performClick();
		// The welcome button starts the store and finishes the tutorial, so a back press does not
		// return to it.
		assertEquals(DataStoreActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}
}
