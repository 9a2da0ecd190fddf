/*
 * Covers MainFragment inside the launched activity, with setup done and overlays allowed. An
 * update broadcast carrying errmsg shows that message as a toast. A banner set by URL is
 * downloaded, appended to the main layout, and opens its event link when tapped. A later plain
 * update broadcast rebuilds the layout, and the banner must come back exactly once, right after
 * the looper idles, without another download wait.
 */
package kr.mirino.phoneusage.activity.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.LinearLayout;

import demo.galmoori.datausage.R;

import kr.mirino.phoneusage.AppLog;
import kr.mirino.phoneusage.activity.FragmentSupportActivity;
import kr.mirino.phoneusage.service.DataUpdateReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** The main screen in the launcher, its update broadcast and its banner. */
@RunWith(RobolectricTestRunner.class)
public class MainFragmentTest {

	@Test
	public void bannerDownloadsShowsOpensAndComesBackFromCache() throws Exception {
		StandInServer.start();
		// Allowing overlays keeps the settings intent out of the started-activity queue, so the
		// next started activity read below is the banner's.
		ShadowSettings.setCanDrawOverlays(true);
		// An end value of 1 marks setup as done, so the main fragment rather than the carrier
		// dialog is on screen.
		AppLog.getSharedPreferences(RuntimeEnvironment.getApplication()).edit().putLong("end", 1L).commit();
		FragmentSupportActivity a = Robolectric.buildActivity(FragmentSupportActivity.class).setup().get();
		MainFragment f = (MainFragment) a.getSupportFragmentManager().findFragmentById(android.R.id.content);
		LinearLayout main = a.findViewById(R.id.main_fragment_layout);

		a.sendBroadcast(new Intent(DataUpdateReceiver.ACTION_UPDATED).putExtra("errmsg", "업데이트 실패"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("업데이트 실패", ShadowToast.getTextOfLatestToast());

		f.setBannerInfo("http://app.example:910/event", "http://ads.example:202/img/banner.png");
		f.loadBanner();
		// Polls until the layout's last child is an ImageView, which is how the downloaded banner
		// appears.
		for (int i = 0; i < 500 && !(main.getChildAt(main.getChildCount() - 1) instanceof ImageView); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		main.getChildAt(main.getChildCount() - 1).performClick();
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("http://app.example:910/event", open.getDataString());

		// Without errmsg the broadcast refreshes the main layout: the title stays first and
		// exactly one banner image remains.
		a.sendBroadcast(new Intent(DataUpdateReceiver.ACTION_UPDATED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(a.getString(R.string.phoneusage), ((android.widget.TextView) main.getChildAt(0)).getText().toString());
		int images = 0;
		for (int i = 0; i < main.getChildCount(); i++) {
			images += main.getChildAt(i) instanceof ImageView ? 1 : 0;
		}
		assertEquals(1, images);
	}
}
