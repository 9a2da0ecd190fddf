/*
 * Shows a charge lock screen as two overlay windows: the lock view below the status bar, and a
 * black strip over the status bar. Both are shown or hidden as charging, screen, call and unlock
 * events arrive. onCreate only sizes the windows. onStartCommand adds them once, shows them for a
 * charge or preview start, and registers a screen receiver and a call listener that drive
 * setLockHidden. onDestroy removes the windows and both listeners.
 */
package kr.mirino.phoneusage.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.igaworks.adbrix.IgawAdbrix;

import java.util.Calendar;

import kr.mirino.phoneusage.AppLog;
import kr.mirino.phoneusage.DeviceUtils;
import kr.mirino.phoneusage.PrefUtil;
import kr.mirino.phoneusage.datastore.util.Analytics;
import kr.mirino.phoneusage.lock.ChargeLockManager;
import kr.mirino.phoneusage.lock.ChargeScreenLockView;

public class ScreenLockService extends Service implements ChargeScreenLockView.OnScreenLockListener {

	private WindowManager.LayoutParams lockViewParams;

	private BroadcastReceiver screenReceiver;
	private IntentFilter screenFilter;
	public static final String RECEIVER_UPDATE_CHARGE_THEME = "com.telredex.app.UPDATE_CHARGE_THEME";
	public static final String RECEIVER_START_FROM_BATTERY_CHARGE = "com.telredex.app.START_FROM_BATTERY_CHARGE";
	public static final String RECEIVER_START_FROM_CHARGE_LOCK_PREVIEW = "com.telredex.app.CHARGE_LOCK_PREVIEW";

	private PhoneStateListener phoneStateListener;
	private View statusBarCover;
	private WindowManager.LayoutParams statusBarParams;

	static final Object lock = new Object();

	/**
	 * Set while a call hides the lock, so only the idle report that follows a call shows the lock
	 * again.
	 */
	private boolean inCall;

	private Handler dismissHandler = new Handler(new LockDismissCallback(this));

	/**
	 * Receives the message posted 500 ms after the lock view is added on soft navigation bar
	 * devices; it then applies immersive flags.
	 */
	private Handler uiFlagHandler = new Handler(new UiFlagCallback(this));
	

	@Override
	public void onCreate() {
		super.onCreate();
		
		// Soft navigation bar devices get a toast-type window and other devices a phone-type
		// window. The height includes the navigation bar height so the lock also covers that area.
		boolean hasSoftNavigationBar = DeviceUtils.hasSoftNavigationBar(getApplicationContext());

		lockViewParams = new WindowManager.LayoutParams(
				DeviceUtils.getDeviceWidth(getApplicationContext()),
				DeviceUtils.getActivityHeight(getApplicationContext()) + DeviceUtils.getNavigationBarHeight(getApplicationContext()),
				hasSoftNavigationBar ? WindowManager.LayoutParams.TYPE_TOAST : WindowManager.LayoutParams.TYPE_PHONE, ((WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
						| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED)),
				PixelFormat.TRANSLUCENT);
		
		statusBarParams = new WindowManager.LayoutParams(DeviceUtils.getDeviceWidth(getApplicationContext()),
				DeviceUtils.getStatusBarHeight(getApplicationContext()), WindowManager.LayoutParams.TYPE_PHONE,
				((WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
						| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED)),
				PixelFormat.TRANSLUCENT);
		lockViewParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		lockViewParams.windowAnimations = 0;
		lockViewParams.gravity = Gravity.TOP;
		statusBarParams.gravity = Gravity.TOP;
		statusBarParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		statusBarParams.windowAnimations = 0;
		// Offsetting the lock window by the status bar height leaves that strip to the black cover
		// window placed at the top.
		lockViewParams.y = DeviceUtils.getStatusBarHeight(getApplicationContext());
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Each start re-checks the lock setting, so a sticky restart after the setting is turned
		// off only stops the service.
		if (!ChargeLockManager.isShowMyLockScreen(getApplicationContext())) {
			stopSelf();
			return super.onStartCommand(intent, flags, startId);
		}

		WindowManager windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);

		// Views are created once per service instance and added hidden. Later start commands reuse
		// them, and onDestroy clears them so a new instance builds fresh ones.
		if (lockView == null) {
			lockView = new ChargeScreenLockView(getApplicationContext());
			lockView.setOnScreenLockListener(this);
			lockView.setVisibility(View.INVISIBLE);
			lockView.setRefreshAd(false);
			windowManager.addView(lockView, lockViewParams);
			
			
			Analytics.send(getApplicationContext(), "charge_lock_show", "");
			
			boolean hasSoftNavigationBar = DeviceUtils.hasSoftNavigationBar(getApplicationContext());
			if(hasSoftNavigationBar) {
				uiFlagHandler.sendEmptyMessageDelayed(0, 500);
			}
		}

		if (statusBarCover == null) {
			statusBarCover = new View(getApplicationContext());
			statusBarCover.setBackgroundColor(Color.BLACK);
			windowManager.addView(statusBarCover, statusBarParams);
			statusBarCover.setVisibility(View.INVISIBLE);
		}

		// A null intent and any unknown action only switch off ad refresh, without showing the
		// lock. In landscape, neither start action shows anything.
		if (intent != null) {
			if ((RECEIVER_START_FROM_BATTERY_CHARGE).equals(intent.getAction())) {
				if (!DeviceUtils.isDeviceOrientLandScape(getApplicationContext())) {
					lockView.setVisibility(View.VISIBLE);
					statusBarCover.setVisibility(View.VISIBLE);
					dismissHandler.sendEmptyMessageDelayed(0, 2000);
				}
			} else if ((RECEIVER_START_FROM_CHARGE_LOCK_PREVIEW).equals(intent.getAction())) {
				if (!DeviceUtils.isDeviceOrientLandScape(getApplicationContext())) {
					lockView.refreshTheme();
					lockView.setVisibility(View.VISIBLE);
					statusBarCover.setVisibility(View.VISIBLE);
					dismissHandler.sendEmptyMessageDelayed(0, 2000);
				}
			} else {
				lockView.noRefreshAd();
			}
		} else {
			lockView.noRefreshAd();
		}

		// The receiver from an earlier start command is unregistered before a new one is built, so
		// repeated starts leave one receiver registered. An unregister failure is ignored.
		if (screenReceiver != null) {
			try {
				unregisterReceiver(screenReceiver);
			} catch (Exception e) {
			}
		}

		screenFilter = new IntentFilter();
		screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
		screenFilter.addAction(Intent.ACTION_SCREEN_ON);
		screenFilter.addAction(Intent.ACTION_TIME_CHANGED);
		screenFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		screenFilter.addAction(Intent.ACTION_TIME_TICK);
		screenFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
		screenFilter.addAction(Intent.ACTION_USER_PRESENT);
		screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
		screenFilter.addAction(Intent.ACTION_SCREEN_ON);
		screenFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
		
		screenFilter.addAction(RECEIVER_UPDATE_CHARGE_THEME);
		screenFilter.addAction(RECEIVER_START_FROM_CHARGE_LOCK_PREVIEW);

		screenReceiver = new ScreenStateReceiver(this);
		registerReceiver(screenReceiver, screenFilter);

		// One call listener per service instance; onDestroy removes it.
		if (phoneStateListener == null) {
			phoneStateListener = new CallStateListener();
			TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		}

		// Without a loaded theme the service stops itself after the setup above, and onDestroy
		// then removes the windows and listeners just added.
		if(!lockView.isThemeLoaded()) {
			stopSelf();
		}
		
		AppLog.log("서비스 재 호출됨");
		
		// START_STICKY lets the system restart the service with a null intent, which takes the
		// no-refresh path above.
		return Service.START_STICKY;
	}
	
	

	/**
	 * Hides the status and navigation bars on the lock view; IMMERSIVE keeps them hidden until the
	 * user swipes in from an edge.
	 */
	final void applySystemUiFlags() {
		if (lockView != null) {
			int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE;

			lockView.setSystemUiVisibility(flags);
			lockView.postInvalidate();
		}
	}

	/**
	 * Hiding always applies and stops ad loading. Showing needs more than 60000 ms since the
	 * stored last unlock time. Example: an unlock at 12:00:00 and screen-on at 12:00:45 give 45000
	 * ms, so the lock stays hidden.
	 */
	final void setLockHidden(boolean isHide) {
		if (this.lockView != null) {
			if (isHide) {
				lockView.setVisibility(View.INVISIBLE);
				lockView.stopAdLoad();
				if (statusBarCover != null) {
					statusBarCover.setVisibility(View.INVISIBLE);
				}
			} else {
				long lastUnlockTime = (Long) PrefUtil.load(getApplicationContext(), "pref_key_long_last_unlock_time");
				long currentTime = Calendar.getInstance().getTimeInMillis();

				// Before becoming visible, the view refreshes ad state, clock and weather and logs
				// a show event, so the reshown lock starts with current clock and weather.
				if (currentTime - lastUnlockTime > 60000) {
					IgawAdbrix.retention("charge_lock_show");
					Analytics.send(getApplicationContext(), "charge_lock_show", "");
					lockView.checkLockScreenAd();
					lockView.updateClockTimeInfo();
					lockView.refreshWeatherInfo();
					lockView.setVisibility(View.VISIBLE);
					lockView.startAdLoad();

					if (statusBarCover != null) {
						statusBarCover.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}

	/**
	 * Package-visible so ScreenStateReceiver can drive the view directly. It is null before the
	 * first start command and after onDestroy.
	 */
	ChargeScreenLockView lockView;

	@Override
	public void onDestroy() {
		super.onDestroy();

		WindowManager windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		// Views are removed only while still attached, so a destroy before any start command does
		// nothing to the window manager.
		if (lockView != null && lockView.getParent() != null) {
			windowManager.removeView(lockView);
			lockView.destroy();
			lockView = null;
		}

		if (statusBarCover != null && statusBarCover.getParent() != null) {
			windowManager.removeView(statusBarCover);
			statusBarCover = null;
		}

		if (screenReceiver != null) {
			try {
				unregisterReceiver(screenReceiver);
			} catch (Exception ex) {
			}
		}

		if (phoneStateListener != null) {
			((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onUnlock() {
		if (lockView != null) {
			if (lockView.isBatteryCharging()) {
				setLockHidden(true);
			} else {
				stopSelf();
			}
		} else {
			stopSelf();
		}

	}

	/**
	 * Ringing and off-hook both hide the lock. Idle shows it again only when a call had hidden it,
	 * and the 60 s rule in setLockHidden still applies.
	 */
	public class CallStateListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);

			switch (state) {
			case TelephonyManager.CALL_STATE_RINGING:
				inCall = true;
				setLockHidden(true);
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				inCall = true;
				setLockHidden(true);

				break;
			case TelephonyManager.CALL_STATE_IDLE:
				if (inCall) {
					setLockHidden(false);
					inCall = false;
				}
				break;
			}
		}
	};

	@Override
	public void onStopFromUserSetting() {
		try {
			stopSelf();
		} catch (Exception ex) {

		}
	}
}
