/*
 * Static helpers for the offerwall. getAdList fetches JSON through TNKManager, and Gson maps it
 * onto AdList by field name. The dialogs use an item's PackageName and RedirectURL. The install
 * flow registers a package-added receiver together with a popup and unregisters it when that popup
 * is dismissed.
 */
package kr.mirino.phoneusage.datastore;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;

import com.google.gson.Gson;

import demo.galmoori.datausage.R;

import kr.mirino.phoneusage.datastore.util.TNKManager;
import kr.mirino.phoneusage.popup.PopupManager;

/**
 * The AdPopcorn offerwall: its ad list and the install / action / browser flows of an ad.
 */
public class AdpopcornManager {

	public static class AdList {
		/**
		 * Gson fills these public fields by name, so renaming a field stops that JSON key from
		 * being read.
		 */
		public List[] list;

		public static class List {
			public String ListIcon;
			public String CampaignType;
			public String Title;
			public String CampaignDescription;
			public String RewardQuantity;
			public String RewardUnit;
			public String PackageName;
			public String RedirectURL;
		}
	}

	/** Called off the UI thread; an empty array when the list cannot be read. */
	public static AdList.List[] getAdList(Context context) {
		try {
			// Any failure, whether network or parsing, is caught and turned into an empty array.
			return new Gson().fromJson(TNKManager.getServerText("http://ads.example:202/adpopcorn?req=ad_list"), AdList.class).list;
		} catch (Exception e) {
			return new AdList.List[0];
		}
	}

	/** CampaignType "0" install, "1" run, others click. */
	public static int getTypeNameResId(String campaignType) {
		// Comparing from the literal side means a null campaignType falls through to the click
		// type.
		if ("0".equals(campaignType)) {
			return R.string.type_download;
		} else if ("1".equals(campaignType)) {
			return R.string.type_run;
		}
		return R.string.type_click;
	}

	public static boolean checkAppInstalled(Context context, String packageName) {
		return TNKManager.checkAppInstalled(context, packageName);
	}

	public static void openBrowser(Activity activity, String url) {
		TNKManager.openBrowser(activity, url);
	}

	/**
	 * Opens the ad's install page and shows the install-check popup above the banner; the popup
	 * closes when the ad's package is installed.
	 */
	public static void showInstallcheckDialog(final Activity activity, final AdList.List item, int anchor) {
		View view = LayoutInflater.from(activity).inflate(R.layout.tnk_install_check, null);
		// The animation is stopped in the popup's dismiss listener, so it never runs after the
		// popup has closed.
		final AnimationDrawable imgAni = (AnimationDrawable) view.findViewById(R.id.img_loading).getBackground();
		imgAni.start();

		Button okBtn = (Button) view.findViewById(R.id.btn_ok);
		okBtn.setText(R.string.install_and_run);
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An installed app has a launch intent and is started. Otherwise the ad page is
				// opened again.
				Intent launchIntent = activity.getPackageManager().getLaunchIntentForPackage(item.PackageName);
				if (launchIntent != null) {
					activity.startActivity(launchIntent);
				} else {
					openBrowser(activity, item.RedirectURL);
				}
			}
		});
		view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PopupManager.hidePopup();
			}
		});

		final BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Package-added broadcasts carry data of the form "package:<name>", and its
				// scheme-specific part is the bare package name. Installs of any other package are
				// ignored.
				if (item.PackageName.equals(intent.getData().getEncodedSchemeSpecificPart())) {
					PopupManager.hidePopup();
				}
			}
		};
		// The dismiss listener is the only place the receiver is unregistered. Every way of
		// closing the popup, whether the cancel button or a detected install, runs through it.
		PopupManager.showPopup(view, anchor, null, new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				imgAni.stop();
				activity.unregisterReceiver(receiver);
			}
		});
		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		filter.addDataScheme("package");
		// The receiver is registered only after the popup exists, so the dismiss listener that
		// unregisters it is already in place.
		activity.registerReceiver(receiver, filter);

		// The browser opens last, once the popup and the receiver are ready to catch the install.
		openBrowser(activity, item.RedirectURL);
	}

	/** Asks the user to run the advertised app; OK opens the ad's page. */
	public static void showActionCheckDialog(final Activity activity, final AdList.List item) {
		new AlertDialog.Builder(activity).setTitle(item.Title).setMessage(item.CampaignDescription)
				.setPositiveButton(R.string.install_and_run, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						openBrowser(activity, item.RedirectURL);
					}
				}).setNegativeButton(android.R.string.cancel, null).show();
	}
}
