/*
 * Covers the points store DataStoreActivity: its ad list, sign-in through LoginButton, the member
 * code and points read back from the shop server, and what a tap on each ad type does.
 * StoreTestSupport.setUp prepares the app for a device id; open then launches the store and waits
 * for the list; tapRow taps a row and returns the popup it opened. Joined apps are recorded as
 * pref_str_iad_join_app_id. A package-added broadcast or a resume with the package installed
 * closes the install check or leads to the reward, which clears that record.
 */
package kr.mirino.phoneusage.datastore;

import static kr.mirino.phoneusage.datastore.StoreTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.kakao.widget.LoginButton;
import com.telredex.app.pts.network.ServerList;

import demo.galmoori.datausage.R;

import kr.mirino.phoneusage.PrefUtil;
import kr.mirino.phoneusage.datastore.util.TNKManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The points store, and the reward request for a joined app. */
@RunWith(RobolectricTestRunner.class)
public class DataStoreActivityTest {
	Application app;
	DataStoreActivity activity;
	ListView list;

	/**
	 * A null userId leaves the store signed out; await blocks until the list has rows from the
	 * server.
	 */
	ActivityController<DataStoreActivity> open(String deviceId, String userId) throws Exception {
		app = StoreTestSupport.setUp(deviceId);
		PrefUtil.save(app, "pref_str_user_id", userId);
		ActivityController<DataStoreActivity> controller = Robolectric.buildActivity(DataStoreActivity.class).setup();
		activity = controller.get();
		// The store content fragment's root view is the ListView itself.
		list = (ListView) activity.getSupportFragmentManager().findFragmentById(R.id.layout_store_content).getView();
		await(() -> list.getAdapter().getCount() > 0);
		return controller;
	}

	View tapRow(String title) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Builds each row from the adapter to read its title, then clicks through the list so
			// its item listener runs.
			View row = list.getAdapter().getView(i, null, list);
			if (title.equals(((TextView) row.findViewById(R.id.title)).getText().toString())) {
				list.performItemClick(row, i, 0);
				// The newest popup is the one this tap opened.
				return popup().getContentView();
			}
		}
		throw new AssertionError(title);
	}

	PopupWindow popup() {
		return shadowOf(app).getLatestPopupWindow();
	}

	void cancel() {
		// btn_cancel must dismiss whichever popup is showing.
		popup().getContentView().findViewById(R.id.btn_cancel).performClick();
		assertFalse(popup().isShowing());
	}

	/**
	 * Consumes the next started activity, so each call sees a later one.
	 */
	Intent nextStarted() {
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void storeListsAdsSignsInAndShowsCodeAndPoints() throws Exception {
		open("350000000001501", null);
		String[] titles = {"팝콘 설치형", "팝콘 실행형", "팝콘 참여형", "팝콘 클릭형", "샘플 게임", "샘플 쇼핑", "샘플 이벤트"};
		// The row order is fixed: the four 팝콘 types first, then the three sample offers.
		assertEquals(titles.length, list.getAdapter().getCount());
		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.title)).getText().toString());
		}

		// not signed in: a tap shows the sign-in prompt, whose button opens the store's sign-in
		assertFalse(activity.isLogined());
		tapRow("팝콘 설치형").findViewById(R.id.btn_login).performClick();
		// The sign-in prompt's button restarts DataStoreActivity itself.
		assertEquals(DataStoreActivity.class.getName(), nextStarted().getComponent().getClassName());

		LoginButton login = activity.findViewById(R.id.btn_kakao_login);
		login.performClick();
		// getKakaoId returns the account id the LoginButton delivered, and the button hides once
		// signed in.
		assertEquals(LoginButton.ACCOUNT_ID, DataStoreActivity.getKakaoId(activity));
		assertEquals(View.GONE, login.getVisibility());
		TextView code = activity.findViewById(R.id.txt_user_code);
		// The member code arrives asynchronously; await waits for the 회원 코드 prefix followed by
		// digits.
		await(() -> code.getText().toString().matches("회원 코드 \\d+"));
		// Sends the same request directly to get the expected user_cdnum and point from the
		// response's data object.
		JSONObject user = new JSONObject(ServerList.getServerPost("http://203.0.113.10:705/shop/listener?req=req_usercode_generate&kakao_cd="
				+ LoginButton.ACCOUNT_ID)).getJSONObject("data");
		assertEquals("회원 코드 " + user.getString("user_cdnum"), code.getText().toString());
		assertEquals("보유 포인트 " + user.getString("point") + "도돌", ((TextView) activity.findViewById(R.id.txt_user_point)).getText().toString());
	}

	@Test
	public void adPopcornTakeItBranches() throws Exception {
		open("350000000001502", "ap-user");
		shadowOf(app.getPackageManager()).installPackage(pkg("com.example.ap.run"));

		// 0 install: install-check popup and the market page; the install closes the popup
		tapRow("팝콘 설치형").findViewById(R.id.btn_ok).performClick();
		// img_loading in the popup's content marks the install-check state.
		await(() -> popup().getContentView().findViewById(R.id.img_loading) != null);
		assertEquals("market://details?id=com.example.ap.install", nextStarted().getDataString());
		// A package-added broadcast for the ad's package dismisses the install check.
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.ap.install")));
		await(() -> !popup().isShowing());

		// 0 already installed: a toast, the popup stays
		shadowOf(app.getPackageManager()).installPackage(pkg("com.example.ap.install"));
		// With the package now installed, the same tap is refused with a toast and the popup stays
		// up.
		tapRow("팝콘 설치형").findViewById(R.id.btn_ok).performClick();
		await(() -> ShadowToast.getLatestToast() != null);
		assertEquals(activity.getString(R.string.already_installed_app_cannot_take_point), ShadowToast.getTextOfLatestToast());
		assertTrue(popup().isShowing());

		// 1 run: the action-check dialog; 2 and 3 open their page
		tapRow("팝콘 실행형").findViewById(R.id.btn_ok).performClick();
		// The run type closes its row popup and shows an AlertDialog.
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertFalse(popup().isShowing());
		for (String type : new String[] {"2", "3"}) {
			// Types 2 and 3 are the 참여형 and 클릭형 rows. Each closes its popup and opens a landing
			// page whose URL ends in the type number.
			tapRow(type.equals("2") ? "팝콘 참여형" : "팝콘 클릭형").findViewById(R.id.btn_ok).performClick();
			await(() -> !popup().isShowing());
			assertEquals("http://ads.example:202/landing/adpopcorn" + type, nextStarted().getDataString());
		}
	}

	/**
	 * Only the package name is set, which is all the installs here need.
	 */
	static PackageInfo pkg(String name) {
		PackageInfo info = new PackageInfo();
		info.packageName = name;
		return info;
	}

	@Test
	public void tnkJoinShowsCheckPopupThatClosesOnInstall() throws Exception {
		open("350000000001503", "tnk-user");
		// install type: S (first join) shows the install check, and the install closes it
		tapRow("샘플 게임").findViewById(R.id.btn_ok).performClick();
		await(() -> popup().getContentView().findViewById(R.id.img_loading) != null);
		assertEquals("market://details?id=com.example.tnk.game", nextStarted().getDataString());
		// The join is recorded as tnk1001 before the app is installed.
		assertEquals("tnk1001", PrefUtil.load(app, "pref_str_iad_join_app_id"));
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.tnk.game")));
		await(() -> !popup().isShowing());

		// run type: the action check with the query's texts; T (joined before) shows it again
		for (int i = 0; i < 2; i++) {
			tapRow("샘플 쇼핑").findViewById(R.id.btn_ok).performClick();
			await(() -> popup().getContentView().findViewById(R.id.app_action_title) != null);
			assertEquals("실행 후 회원가입하면 적립", ((TextView) popup().getContentView().findViewById(R.id.app_action_title)).getText().toString());
			cancel();
		}
		// Cancel closes the install check too
		tapRow("샘플 게임").findViewById(R.id.btn_ok).performClick();
		await(() -> popup().getContentView().findViewById(R.id.img_loading) != null);
		cancel();
	}

	@Test
	public void tnkJoinOtherCodeAndSignedOutInstall() throws Exception {
		open("350000000001504", "tnk-user2");
		// the joined app is rewarded, so the join query answers R: only the network toast
		PrefUtil.addIadJoin(app, "tnk1003", "com.example.tnk.event", "TNK");
		TNKManager.requestJoin(activity, "tnk1003");
		TNKManager.requestReward(activity, "tnk1003");
		await(() -> PrefUtil.load(app, "pref_str_iad_join_app_id") == null);
		tapRow("샘플 이벤트").findViewById(R.id.btn_ok).performClick();
		await(() -> ShadowToast.getLatestToast() != null);
		assertEquals("네트워크가 불안정합니다. 잠시 후 다시 시도해주세요 :(", ShadowToast.getTextOfLatestToast());

		// signed out when the joined app arrives: the sign-in dialog, and the package is kept
		tapRow("샘플 게임").findViewById(R.id.btn_ok).performClick();
		await(() -> popup().getContentView().findViewById(R.id.img_loading) != null);
		// Signs out after the tap but before the install broadcast arrives.
		PrefUtil.save(app, "pref_str_user_id", null);
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.tnk.game")));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(popup().isShowing());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// The installed package is kept in pref_str_checked_packages.
		assertEquals("com.example.tnk.game", PrefUtil.load(app, "pref_str_checked_packages"));
	}

	// the TNK user id (the device id in AES as lower-case hex) reads back
	@Test
	public void tnkUserIdReadsBack() throws Exception {
		assertEquals("350000000001601", TNKManager.decryptAES(TNKManager.encryptAES("350000000001601")));
	}

	@Test
	public void rewardRequestedWhenTheJoinedAppIsInstalled() throws Exception {
		ActivityController<DataStoreActivity> controller = open("350000000001805", "reward-user");
		tapRow("샘플 게임").findViewById(R.id.btn_ok).performClick();
		await(() -> PrefUtil.load(app, "pref_str_iad_join_app_id") != null);
		// back in the store before the install: the record stays
		controller.pause().resume();
		assertEquals("tnk1001", PrefUtil.load(app, "pref_str_iad_join_app_id"));

		shadowOf(app.getPackageManager()).installPackage(pkg("com.example.tnk.game"));
		controller.pause().resume();
		// Once the package is installed, a resume clears the record.
		await(() -> PrefUtil.load(app, "pref_str_iad_join_app_id") == null);
		TextView point = activity.findViewById(R.id.txt_user_point);
		// Another resume refreshes the displayed points, awaited until they read 50.
		controller.pause().resume();
		await(() -> point.getText().toString().equals("보유 포인트 50도돌"));
	}
}
