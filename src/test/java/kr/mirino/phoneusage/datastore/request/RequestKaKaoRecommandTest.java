/*
 * Tests RequestKaKaoRecommand, which passes a string array to its callback. Element 0 is the
 * user's code and element 1 is the point balance. Nothing is passed when no user id is saved. A
 * wifi share posted for the id must raise the points to 100 and leave the code unchanged.
 */
package kr.mirino.phoneusage.datastore.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.telredex.app.pts.network.ServerList;

import java.util.concurrent.TimeUnit;

import kr.mirino.phoneusage.PrefUtil;
import kr.mirino.phoneusage.datastore.StoreTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The user code request. */
@RunWith(RobolectricTestRunner.class)
public class RequestKaKaoRecommandTest {
	String[] result;

	/**
	 * Clears result first, so an earlier answer cannot pass for this one. It then blocks up to 10
	 * seconds on the task's future. The future completes after the background work, but the
	 * callback only runs once the main looper is idled, so the idle has to come after get.
	 */
	String[] request(Application app) throws Exception {
		result = null;
		new RequestKaKaoRecommand(app, arr -> result = arr).execute().get(10, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
		return result;
	}

	@Test
	public void deliversCodeAndPointsForTheSignedInId() throws Exception {
		Application app = StoreTestSupport.setUp("350000000001701");
		// not signed in: nothing is delivered
		assertNull(request(app));

		PrefUtil.save(app, "pref_str_user_id", "code-user");
		String[] first = request(app);
		// A new id starts at "0" points.
		assertEquals("0", first[1]);
		ServerList.getServerPost("http://203.0.113.10:705/app_shop/applistener?req=req_share_wifi&longitude=127.0&latitude=37.5"
				+ "&device_id=1&wifi_nm=home&wifi_pwd=12345678&wifi_bssid=00:11:22:33:44:66&public_state=ALL&kakao_cd=code-user");
		String[] second = request(app);
		// The code stays the same between the two requests, and the share adds 100 points, which
		// is the same amount the history test shows for a share.
		assertEquals(first[0], second[0]);
		assertEquals("100", second[1]);
	}
}
