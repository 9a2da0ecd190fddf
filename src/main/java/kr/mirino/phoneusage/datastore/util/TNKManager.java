/*
 * Fetches an ad wall offer list from an HTTP server and runs the join, install-check and reward
 * steps for a chosen offer. Every request identifies the device by its TelephonyManager device ID,
 * AES-encrypted with the static key and hex-encoded, and sends it as user_id in a query string.
 * getServerText performs each request, and Gson maps the JSON reply onto the nested response
 * classes. The intended order is getAdList, then requestJoin, then showInstallCheckDialog, which
 * records the join, registers an InstallReceiver for package-added broadcasts and opens the market
 * URL. requestReward runs on its own thread; every other request blocks its caller.
 */
package kr.mirino.phoneusage.datastore.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.provider.Browser;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.apache.commons.io.IOUtils;

import com.google.gson.Gson;

import demo.galmoori.datausage.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import kr.mirino.phoneusage.AdIdManager;
import kr.mirino.phoneusage.PrefUtil;
import kr.mirino.phoneusage.c.PopupCloseListener;
import kr.mirino.phoneusage.c.PopupManager;
import kr.mirino.phoneusage.datastore.DataStoreActivity;

public class TNKManager {

	/**
	 * Shared by encryptAES and decryptAES. It is public and not final, so reassigning it changes
	 * every user_id sent afterwards, and hex produced earlier no longer decrypts.
	 */
	public static String key = "AES_KEY_PLACEHOLDER_0123456789AB";
	
	/**
	 * These are strings because the JSON field actn_id is a String; getTypeNameResId compares
	 * against them with equals.
	 */
	public static final String AD_ACTION_INSTALL = "0";
	
	public static final String AD_ACTION_RUN = "1";
	
	public static final String AD_ACTION_EVENT = "2";

	/**
	 * Gson maps by field name, so every field name here and in the nested classes must match the
	 * server's JSON keys exactly; list stays null when the reply has no list key.
	 */
	public static class AdList {
		public List[] list;

		/**
		 * One offer. toString returns app_nm so that list adapters display the app name.
		 */
		public static class List {
			public String app_nm;
			public String app_id;
			public String app_rate;
			public String actn_id;
			public String app_pkg;
			public String os_type;
			public String free_yn;
			public String pnt_unit;
			/**
			 * Boxed Integer, so an amount missing from the JSON stays null instead of becoming 0.
			 */
			public Integer bid_amt;
			public Integer pnt_amt;
			public String corp_desc;

			@Override
			public String toString() {
				return app_nm;
			}
		}
		public String ret_cd;
	}

	public static class JoinResponse {
		public String mkt_url;
		public String mkt_id;
		public String ret_cd;
	}

	public static class RewardResponse {
		public String ret_cd;
	}

	public static class JoinQueryResponse {
		public String ret_cd;
		public String actn_desc;
		public String app_desc;
		public String actn_id;
	}

	/**
	 * Synchronized on the class, so only one list request runs at a time. A null device ID, a
	 * failed request or an unparsable reply ends up in the catch and yields an empty array, but a
	 * reply without list returns null.
	 */
	public static synchronized AdList.List[] getAdList(Context mContext){
		try {
			TelephonyManager telephonyManager = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = telephonyManager.getDeviceId();

			String user_id = encryptAES(imei);

			// Each optional part carries its own "&name=" prefix, so the parts can be concatenated
			// straight into the URL; with no kakaoId the value sent is "none_login".
			String user_name = "";
			String kakaoId = DataStoreActivity.getKakaoId(mContext);
			if(kakaoId != null){
				user_name = "&md_user_nm=" + kakaoId;
			}else{
				user_name = "&md_user_nm=none_login";
			}
			
			String adId = "";
			if(AdIdManager.getAdId(mContext) != null){
				adId = "&adid=" + AdIdManager.getAdId(mContext);
			}else{
				adId = "&adid=";
			}
			
			// retStr is null after any network failure; Gson returns null for null input, which
			// makes the return below throw and fall back to the empty array.
			String retStr = getServerText("http://ads.example:202/adwall?req=ad_list&user_id=" + user_id + user_name + adId);
			Log.d("AdWall", "ret_cd Tnk List : http://ads.example:202/adwall?req=ad_list&user_id=" + user_id + user_name + adId);
			AdList adList = new Gson().fromJson(retStr, AdList.class);

			return adList.list;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return new AdList.List[0];
	}
	
	/**
	 * Only builds the URL; no request is made here.
	 */
	public static String getImageUrl(String app_id) {
		return "http://ads.example:202/adwall?req=requestImage&app_id=" + app_id;
	}

	/**
	 * Returns 0 for a null or unknown actn_id, so callers must check for 0 before using the result
	 * as a string resource.
	 */
	public static int getTypeNameResId(String actn_id) {
		if (AD_ACTION_INSTALL.equals(actn_id)) {
			return R.string.type_download;
		} else if (AD_ACTION_RUN.equals(actn_id)) {
			return R.string.type_run;
		} else if (AD_ACTION_EVENT.equals(actn_id)) {
			return R.string.type_click;
		}
		return 0;
	}

	/**
	 * Returns the reply only when ret_cd is "S" or "T"; any other code, a network error or a parse
	 * failure gives null. Must run off the UI thread because the request blocks.
	 */
	public static JoinQueryResponse requestJoinQuery(Context mContext, String app_id) {
		try {
			TelephonyManager telephonyManager = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = telephonyManager.getDeviceId();

			String user_id = encryptAES(imei);

			String retStr = getServerText("http://ads.example:202/adwall?req=queryJoin&user_id=" + user_id + "&app_id=" + app_id);
			JoinQueryResponse queryResponse = new Gson().fromJson(retStr, JoinQueryResponse.class);
			// A Context that is not an Activity throws ClassCastException here; the inner catch
			// keeps that from discarding an already valid reply.
			try {
				((Activity)mContext).runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
					}
				});
			} catch (Exception e2) {}
			if ("S".equals(queryResponse.ret_cd) || "T".equals(queryResponse.ret_cd)) {
				return queryResponse;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Same "S"/"T" rule as requestJoinQuery. md_user_nm is read from the "pref_str_user_id"
	 * preference here, not from DataStoreActivity.getKakaoId as in getAdList.
	 */
	public static JoinResponse requestJoin(Context mContext, String app_id) {
		try {
			TelephonyManager telephonyManager = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = telephonyManager.getDeviceId();
			
			String user_id = encryptAES(imei);

			StringBuilder address = new StringBuilder();
			address.append("http://ads.example:202/adwall");
			address.append("?req=requestJoin&user_id=");
			address.append(user_id);
			address.append("&app_id=");
			address.append(app_id);
			address.append("&md_user_nm=");
			String kakaoId = (String)PrefUtil.load(mContext, "pref_str_user_id");
			Log.d("AdWall", "kakaoCd : " + kakaoId);
			address.append(kakaoId != null ? kakaoId : "none_login");
			address.append("&adid=");
			// StringBuilder appends the text "null" when getAdId returns null, whereas getAdList
			// sends an empty adid.
			address.append(AdIdManager.getAdId(mContext));
			Log.d("AdWall", "ret_cd Url : " + address.toString());
			String retStr = getServerText(address.toString());
			JoinResponse joinResponse = new Gson().fromJson(retStr, JoinResponse.class);
			
			Log.d("AdWall", "ret_cd : " + joinResponse.ret_cd);
			
			try {
				((Activity)mContext).runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
					}
				});
			} catch (Exception e2) {}
			
			
			if ("S".equals(joinResponse.ret_cd) || "T".equals(joinResponse.ret_cd)) {
				return joinResponse;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Fire-and-forget: the caller gets no result, and errors are only printed on the worker
	 * thread.
	 */
	public static void requestReward(final Context context, final String app_id) {
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
					String imei = telephonyManager.getDeviceId();
					
					String user_id = encryptAES(imei);
					
					StringBuilder address = new StringBuilder();
					address.append("http://ads.example:202/adwall");
					address.append("?req=requestReward&user_id=");
					address.append(user_id);
					address.append("&app_id=");
					address.append(app_id);
					address.append("&adid=");
					address.append(AdIdManager.getAdId(context));
					
					String retStr = getServerText(address.toString());
					
					Log.d("AdWall", "request AdId : " + address.toString());
					Log.d("AdWall", "requestRewarod : " + retStr);
					
					RewardResponse rewardResponse = new Gson().fromJson(retStr, RewardResponse.class);
					
					
					// Any reply that parses leads to PrefUtil.resetIadJoin whatever ret_cd is; an
					// exception before this point leaves the stored join in place.
					if ("S".equals(rewardResponse.ret_cd) ||"T".equals(rewardResponse.ret_cd)) {
						PrefUtil.resetIadJoin(context);
					} else {
						PrefUtil.resetIadJoin(context);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
		
	}

	/**
	 * EXTRA_APPLICATION_ID lets the browser reuse one window for this app's links. A missing
	 * browser is silently ignored, and a non-Activity Context throws ClassCastException to the
	 * caller.
	 */
	public static void openBrowser(Context mContext, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addCategory(Intent.CATEGORY_BROWSABLE);
		intent.putExtra(Browser.EXTRA_APPLICATION_ID, mContext.getPackageName());
		try {
			((Activity)mContext).startActivity(intent);
		} catch (ActivityNotFoundException e) {
			return;
		}
	}

	/**
	 * getApplicationInfo throws NameNotFoundException for a package that is not installed, which
	 * is the only path to false.
	 */
	public static boolean checkAppInstalled(Context c, String packageName){
		Log.d("tag", "패키지 " + packageName);
		try {  
			c.getPackageManager().getApplicationInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {  
			return false;
		}
		return true;
	}

	/**
	 * Order matters: the popup and the receiver are set up before the browser opens, so an install
	 * finished from the market page is still caught. context must be an Activity for openBrowser's
	 * cast.
	 */
	public static void showInstallCheckDialog(Context context, final AdList.List ad, final JoinResponse joinResponse, int anchor) {

		View view = LayoutInflater.from(context).inflate(R.layout.tnk_install_check, null);
		ImageView loadingView = (ImageView)view.findViewById(R.id.img_loading);
		// The img_loading view in the layout must have an AnimationDrawable background, or this
		// cast throws.
		final AnimationDrawable imgAni = (AnimationDrawable) loadingView.getBackground();
		imgAni.start();

		// The join is stored as soon as the popup is built, tagged "TNK", whether or not the app
		// is ever installed.
		PrefUtil.addIadJoin(context, ad.app_id, ad.app_pkg, "TNK");

		Button okBtn = (Button)view.findViewById(R.id.btn_ok);
		okBtn.setText(R.string.install_and_run);
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Does nothing until the package is installed. If the installed app has no launch
				// intent, the market URL opens again.
				if (checkAppInstalled(v.getContext(), ad.app_pkg)) {
					PrefUtil.setPopupShowed(context, false);
					PrefUtil.setExistImage(context, false);
					PrefUtil.goClearHistoryMain(context);
					Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(ad.app_pkg);
					if(launchIntent != null){
						context.startActivity(launchIntent);//null pointer check in case package name was not found
					}else{
						openBrowser(context, joinResponse.mkt_url);
					}
				}
			}
		});

		Button cancelBtn = (Button)view.findViewById(R.id.btn_cancel);
		cancelBtn.setText(android.R.string.cancel);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				imgAni.stop();
				PopupManager.hidePopup();
			}
		});

		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		filter.addDataScheme("package");
		BroadcastReceiver receiver =
				new InstallReceiver(ad, view, okBtn, imgAni);

		// Unregistering may fail because InstallReceiver can already have unregistered itself in
		// onReceive, so the exception is swallowed.
		PopupManager.showPopup(view, anchor, null, new PopupCloseListener() {
			
			@Override
			public void doClose(PopupManager window) {
				imgAni.stop();
				try {
					context.unregisterReceiver(receiver);
				} catch (Exception e) {}
			}
		});
		
		try {
			context.unregisterReceiver(receiver);
		} catch (Exception e) {}
		// The receiver is registered dynamically on context, so it only lives until unregistered
		// by onReceive or by the popup close listener.
		context.registerReceiver(receiver, filter);
		
		openBrowser(context, joinResponse.mkt_url);
		return;
	}
	/**
	 * Closes the install-check popup once the offered package is installed.
	 */
	private static class InstallReceiver extends BroadcastReceiver {
		private final Button okBtn;
		private final AdList.List ad;
		private final View view;
		private AnimationDrawable imgAni;

		public InstallReceiver(AdList.List ad, View view, Button okBtn, AnimationDrawable imgAni) {
			this.ad = ad;
			this.view = view;
			this.okBtn = okBtn;
			this.imgAni = imgAni;
		}

		@Override
		public void onReceive(final Context context, Intent intent) {
			// For a data URI such as "package:com.example.app" this yields "com.example.app".
			String packageName = intent.getData().getEncodedSchemeSpecificPart();
			
			String kakaoIdCom = (String)PrefUtil.load(context, "pref_str_user_id");
			// With no stored user id, the login prompt appears for every added package, not only
			// the offered one, and that package is recorded through addCheckedPackage.
			if(kakaoIdCom == null){
				AlertDialog.Builder builder = new AlertDialog.Builder(context);

				builder.setMessage(R.string.usage_iad_check_kakao_msg)
				.setCancelable(false)
				.setPositiveButton(R.string.usage_iad_check_kakao_login_btn_msg, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// PREF_POPUP_SHOWED set to true tells DataStoreActivity it was opened from
						// this prompt.
						Intent popupIntent = new Intent(context, DataStoreActivity.class);
						popupIntent.putExtra(PrefUtil.PREF_POPUP_SHOWED, true);
						context.startActivity(popupIntent);

					}
				});
				builder.setNegativeButton(R.string.usage_iad_check_kakao_later_btn_msg, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, final int id)
					{

					}
				});

				AlertDialog alert = builder.create();
				alert.show();

				PrefUtil.addCheckedPackage(context, packageName);
			}

			// Installs of other packages leave the popup open and the receiver registered.
			// Unregistering here makes the later close-listener unregister throw, which that
			// listener swallows.
			if (packageName.equals(ad.app_pkg)) {
				try {
					PopupManager.getWindow().dismiss();
				} catch (Exception e) {}
				imgAni.stop();
				context.unregisterReceiver(InstallReceiver.this);
			}
		}
	}

	/**
	 * Same popup and receiver pattern as showInstallCheckDialog, but with no loading animation, no
	 * join record and no browser; the texts come from joinQueryResponse.
	 */
	public static void showActionCheckDialog(Context context, AdList.List ad, JoinResponse joinResponse, JoinQueryResponse joinQueryResponse, int anchor) {
		
		View view = LayoutInflater.from(context).inflate(R.layout.tnk_run_action_check, null);

		Button okBtn = (Button)view.findViewById(R.id.btn_ok);
		okBtn.setText(R.string.install_and_run);
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The OK button does nothing until the offered package is installed.
				if (!checkAppInstalled(v.getContext(), ad.app_pkg)) {
					
				} else {
					PrefUtil.setPopupShowed(context, false);
					PrefUtil.setExistImage(context, false);
					PrefUtil.goClearHistoryMain(context);
					
					Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(ad.app_pkg);
					if(launchIntent != null)
						context.startActivity(launchIntent);
				}
			}
		});

		Button cancelBtn = (Button)view.findViewById(R.id.btn_cancel);
		cancelBtn.setText(android.R.string.cancel);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PopupManager.hidePopup();
			}
		});

		((TextView)view.findViewById(R.id.app_action_title)).setText(joinQueryResponse.actn_desc);
		((TextView)view.findViewById(R.id.app_action_desc)).setText(joinQueryResponse.app_desc);
		
		// Only ACTION_PACKAGE_ADDED broadcasts with a package: data URI reach the receiver.
		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		filter.addDataScheme("package");
		BroadcastReceiver receiver = new ActionCheckReceiver(ad, okBtn);
		
		PopupManager.showPopup(view, anchor, null, new PopupCloseListener() {
			
			@Override
			public void doClose(PopupManager window) {
				try {
					context.unregisterReceiver(receiver);
				} catch (Exception e) {}
			}
		});
		
		
		try {
			context.unregisterReceiver(receiver);
		} catch (Exception e) {}
		context.registerReceiver(receiver, filter);
	}

	/**
	 * Dismisses the action-check popup once the offered package is installed; other packages are
	 * ignored.
	 */
	private static class ActionCheckReceiver extends BroadcastReceiver {
		private final Button okBtn;
		private final AdList.List ad;

		public ActionCheckReceiver(AdList.List ad, Button okBtn) {
			this.ad = ad;
			this.okBtn = okBtn;
		}

		@Override
		public void onReceive(final Context context, Intent intent) {
			String packageName = intent.getData().getEncodedSchemeSpecificPart();
			if (packageName.equals(ad.app_pkg)) {
				try {
					PopupManager.getWindow().dismiss();
				} catch (Exception e) {}
				context.unregisterReceiver(ActionCheckReceiver.this);
			}
		}
	}

	/**
	 * Sends a POST with every parameter in the URL query and no body, then reads the whole reply
	 * as UTF-8. Returns null on any failure; with a malformed address conn stays null and the
	 * disconnect error is swallowed.
	 */
	public static String getServerText(String address) {
		HttpURLConnection conn = null;
		String retStr = null;
		try {
			URL url = new URL(address);
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.setRequestMethod("POST");
			InputStream is = conn.getInputStream();

			retStr = IOUtils.toString(is, "utf-8");
			is.close();
		} catch (Exception e) {
	    	e.printStackTrace();
		} finally {
			try {
				conn.disconnect();
			} catch (Exception e2) {}
		}
		
		return retStr;
	}


 

	/**
	 * Lowercase hex digits indexed by nibble value 0 to 15.
	 */
	private static final char[] HEX_CODE = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
	/***
	 *  key 에 의해 암호화된 문자열을 리턴한다.
	 *
	 * @param src
	 * @return
	 *
	 * @throws NoSuchPaddingException
	 * @throws NoSuchAlgorithmException
	 * @throws InvalidKeyException
	 * @throws IllegalBlockSizeException
	 * @throws BadPaddingException
	 *
	 */
	public static String encryptAES(String src ) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {



		// ECB mode with no IV makes the output depend only on src and key, so one device always
		// yields the same user_id. PKCS5 padding rounds up to 16-byte blocks: a 15-character ASCII
		// input encrypts to 16 bytes, which is 32 hex characters.
		SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes(), "AES");
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5PADDING");
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
		byte[] encrypted = cipher.doFinal(src.getBytes());


		return byteArrayToHex(encrypted);




	};

	/***
	 * key 에 의해 암호화된 문자열을 복호화해서 돌려준다.
	 *
	 * @param src
	 * @return
	 *
	 * @throws InvalidKeyException
	 * @throws NoSuchAlgorithmException
	 * @throws BadPaddingException
	 * @throws IllegalBlockSizeException
	 * @throws NoSuchPaddingException
	 */

	public static String decryptAES(String src ) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {

		// Reverses encryptAES: the hex is turned back into bytes, then decrypted. Both directions
		// use the platform default charset for the string bytes.
		SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes(), "AES");
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5PADDING");
		cipher.init(Cipher.DECRYPT_MODE, skeySpec);
		byte[] decrypted = cipher.doFinal(hexToByteArray(src));

		return   new String(decrypted);
	}





	/**
	 * Returns null, not "", for null or empty input. The mask after the shift drops sign
	 * extension: for byte 0xA5 (-91), -91 >> 4 is -6, and -6 & 0x0F is 10, giving 'a'; -91 & 0x0F
	 * is 5, giving '5', so the result is "a5".
	 */
	public static String byteArrayToHex(byte[] ba){
		if(ba == null || ba.length == 0)
			return null;


		StringBuilder sb = new StringBuilder(ba.length * 2);

		for(int x = 0; x < ba.length; x++){
			sb.append(HEX_CODE[(ba[x] >> 4) & 0x0F]);
			sb.append(HEX_CODE[ ba[x] & 0x0F]);
		}

		return sb.toString();


	}
	/**
	 * Indexed by a character minus '0' and yields that hex digit's value. A character below '0' or
	 * above the last index throws ArrayIndexOutOfBoundsException rather than being rejected.
	 */
	private static final long[] ASC_CODE = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 0, 0, 0, 0, 0, 0, 0, 10, 11, 12, 13, 14, 15, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
			, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 10, 11, 12, 13, 14, 15 };

	// 16진수 문자열을 byte 배열로 바꾼다. 이때 인코딩되었던 16진수 문자열의 바이트 들 값을 원래대로 복원시킨다
	public static byte[] hexToByteArray(String str){
		if(str == null || str.length() == 0 )
			return null;
		// An odd-length string drops its last character, because length / 2 rounds down.
		byte[] ret = new byte[str.length() / 2];

		// i advances twice per output byte, once by the i++ inside charAt and once in the loop
		// update. For "a5", index 'a' - '0' gives 10, shifted to 0xa0, and OR'd with 5 gives byte
		// 0xa5.
		for(int x = 0, i =0; x < ret.length; x++,i++){
			ret[x] = (byte)(((ASC_CODE[str.charAt(i++) -'0'] <<4) & 0xf0) | (ASC_CODE[str.charAt(i) -'0'] & 0x0f));

		}

		return ret;
	}
	




	

}
