/*
 * Checks the point history screen of DataStoreActivity, which is opened with EXTRA_HISTORY. The
 * screen is an expandable list with one group per month, and each group holds the rows for that
 * month. Each test registers a device through StoreTestSupport. The first test records one wifi
 * share for the user id and then switches between the earned and used tabs. The second test points
 * HTTP traffic at a local server whose answers are not JSON. Every wait goes through
 * StoreTestSupport.await, so background answers reach the list only while the main looper is
 * idled.
 */
package kr.mirino.phoneusage.datastore;

import static kr.mirino.phoneusage.datastore.StoreTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.sun.net.httpserver.HttpServer;
import com.telredex.app.pts.network.ServerList;

import demo.galmoori.datausage.R;

import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import kr.mirino.phoneusage.PrefUtil;
import kr.mirino.phoneusage.datastore.data.UsageHistoryData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The point history. */
@RunWith(RobolectricTestRunner.class)
public class DataStoreHistoryFragmentTest {
	ExpandableListView list;

	/**
	 * Returns only once the list holds a new adapter object, not the one passed in, and group 12
	 * has its single child. The check is on the last group, so a partial load does not count, and
	 * a reload is not mistaken for the previous result. Pass null for the first load.
	 */
	ExpandableListAdapter awaitLoaded(ExpandableListAdapter previous) throws Exception {
		await(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter() != previous
				&& list.getExpandableListAdapter().getChildrenCount(12) == 1);
		return list.getExpandableListAdapter();
	}

	/**
	 * Joins the first child's name and point with a bar. A month with no records still has one
	 * child whose name and point are both empty, so it reads "|" rather than "null|null".
	 */
	static String row(ExpandableListAdapter adapter, int month) {
		UsageHistoryData data = (UsageHistoryData) adapter.getChild(month, 0);
		return data.getName() + "|" + data.getPoint();
	}

	@Test
	public void historyGroupedByMonthAndTabsSwitch() throws Exception {
		// The user id must be saved before the share is posted, because the share carries that id
		// as kakao_cd, and the history screen asks for that same id.
		PrefUtil.save(StoreTestSupport.setUp("350000000001601"), "pref_str_user_id", "history-user");
		// The share is posted straight through ServerList, and the server's answer "1" is checked
		// before the activity is built. Because of this order, the first history load already
		// contains the share, worth 100 points.
		assertEquals("1", ServerList.getServerPost("http://203.0.113.10:705/app_shop/applistener?req=req_share_wifi&longitude=127.0&latitude=37.5"
				+ "&device_id=1&wifi_nm=cafe&wifi_pwd=12345678&wifi_bssid=00:11:22:33:44:55&public_state=ALL&kakao_cd=history-user"));
		DataStoreActivity activity = Robolectric.buildActivity(DataStoreActivity.class,
				new Intent().putExtra(DataStoreActivity.EXTRA_HISTORY, true)).setup().get();
		list = activity.findViewById(R.id.expand_point_list);
		View earn = activity.findViewById(R.id.btn_earn_histroy), use = activity.findViewById(R.id.btn_exchange_history);

		// earned: this month holds the share, the month before is empty (one blank row)
		ExpandableListAdapter adapter = awaitLoaded(null);
		// Thirteen groups: the current month plus the twelve months before it.
		assertEquals(13, adapter.getGroupCount());
		SimpleDateFormat month = new SimpleDateFormat("yyyy년 MM월");
		// Group 0 is labelled with the current month as seen in Asia/Seoul time, using the pattern
		// of the SimpleDateFormat above.
		assertEquals(month.format(Calendar.getInstance(TimeZone.getTimeZone("Asia/Seoul")).getTime()), adapter.getGroup(0));
		assertEquals("와이파이 공유|100", row(adapter, 0));
		assertEquals("|", row(adapter, 1));
		// Both tab buttons stay enabled after a load finishes.
		assertTrue(earn.isEnabled() && use.isEnabled());

		// used: nothing this month; back to earned
		use.performClick();
		adapter = awaitLoaded(adapter);
		assertEquals("|", row(adapter, 0));
		assertTrue(earn.isEnabled() && use.isEnabled());
		earn.performClick();
		adapter = awaitLoaded(adapter);
		assertEquals("와이파이 공유|100", row(adapter, 0));

		// switched back before the used months arrive: only the earned ones are listed
		use.performClick();
		earn.performClick();
		adapter = awaitLoaded(adapter);
		assertEquals("와이파이 공유|100", row(adapter, 0));
		// The last month, group 12, comes out blank here too, so all thirteen slots are filled
		// from the earned answer alone.
		assertEquals("|", row(adapter, 12));
	}

	// answers that are not JSON: every month keeps its place, empty
	@Test
	public void unreadableAnswersKeepEveryMonthInPlace() throws Exception {
		StoreTestSupport.setUp("350000000001602");
		// Port 0 makes the OS choose a free port. The handler answers every path with status 200
		// and the two-byte body "no", which no JSON reader accepts.
		HttpServer broken = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		broken.createContext("/", x -> { x.sendResponseHeaders(200, 2); x.getResponseBody().write("no".getBytes()); x.close(); });
		broken.start();
		// The previous http.proxyPort value is kept so the finally block can put it back for later
		// tests.
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", "" + broken.getAddress().getPort());
		try {
			list = Robolectric.buildActivity(DataStoreActivity.class, new Intent().putExtra(DataStoreActivity.EXTRA_HISTORY, true)).setup().get()
					.findViewById(R.id.expand_point_list);
			// The check reads the adapter's private mChildren field. Thirteen entries mean that
			// every month kept its slot even though every answer failed to parse.
			await(() -> list.getExpandableListAdapter() != null
					&& ReflectionHelpers.<List<?>>getField(list.getExpandableListAdapter(), "mChildren").size() == 13);
		} finally {
			System.setProperty("http.proxyPort", port);
			// stop(0) shuts the server down at once without waiting for exchanges still open.
			broken.stop(0);
		}
	}
}
