/*
 * Runs ScreenLockService end to end. plugIn copies theme 1, starts NotificationCheckService and
 * broadcasts power-connected, then builds ScreenLockService from the start intent that was queued.
 * The tests then send battery, screen, call and theme broadcasts, swipe the lock and check when it
 * shows or hides, including the 60-second limits on both power-connected and unlock. step moves
 * the clock 50 ms after each broadcast so the receivers run.
 */
package kr.mirino.phoneusage.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;


import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.Map;

import demo.galmoori.datausage.R;
import kr.mirino.phoneusage.DeviceUtils;
import kr.mirino.phoneusage.PrefUtil;
import kr.mirino.phoneusage.lock.ChargeScreenLockView;
import kr.mirino.phoneusage.lock.CircleView;
import kr.mirino.phoneusage.lock.ThemeManager;

@RunWith(RobolectricTestRunner.class)
public class ChargeLockServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void pauseFrames() {
        // The lock's bubbles and shimmer never end: frames run only as step() moves the clock.
        ShadowChoreographer.setPaused(true);
    }

    /**
     * Moves the looper clock 50 ms and runs what falls due, which includes delivering broadcasts
     * sent just before.
     */
    static void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Theme 1 applied, permission recorded, power connected: the started lock service. */
    private ScreenLockService plugIn() throws Exception {
        // The theme and the permission flag are set before NotificationCheckService starts, so the
        // power broadcast results in a lock service start request.
        FileUtils.copyDirectory(new File("stubs/server/themes/1"), ThemeManager.getThemeDir(app));
        PrefUtil.save(app, "pref_key_boolean_android_6_0_permission_progress", true);
        Robolectric.buildService(NotificationCheckService.class).create().startCommand(0, 1);
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        step();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ScreenLockService.RECEIVER_START_FROM_BATTERY_CHARGE, started.getAction());
        // Returns the object Robolectric built, with the battery-charge start command already run,
        // so service.lockView is in place.
        return Robolectric.buildService(ScreenLockService.class, started).create().startCommand(0, 1).get();
    }

    private void send(Intent intent) {
        app.sendBroadcast(intent);
        step();
    }

    /**
     * Sends only a down event and an up event dy pixels lower, 100 ms apart. The lock decides from
     * the total drag distance.
     */
    private static void swipe(View v, float dy) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 50 + dy, 0));
    }

    private String text(View lock, int id) {
        return ((TextView) lock.findViewById(id)).getText().toString();
    }

    @Test
    public void powerConnectShowsLockThatBatteryUpdatesAndSwipeDownUnlocks() throws Exception {
        ScreenLockService service = plugIn();
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        ChargeScreenLockView lock = service.lockView;
        assertTrue(wm.getViews().contains(lock));
        // The window manager holds two views, the lock and one more window.
        assertEquals(2, wm.getViews().size());
        assertEquals(View.VISIBLE, lock.getVisibility());
        assertTrue(lock.isThemeLoaded());

        Intent level40 = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, 2)
                .putExtra(BatteryManager.EXTRA_LEVEL, 40).putExtra(BatteryManager.EXTRA_SCALE, 100);
        send(level40);
        assertEquals("40%", text(lock, R.id.txt_battery_state));
        assertEquals(app.getString(R.string.low_charge), text(lock, R.id.txt_kind_of_charge));
        // a theme applied to the running lock: its new ring shows the level at the next update
        send(new Intent(ScreenLockService.RECEIVER_UPDATE_CHARGE_THEME));
        send(level40);
        assertEquals(40, (int) ReflectionHelpers.getField(lock.findViewById(R.id.circle_progress_wheel), "progress"));

        // a short swipe does nothing; one past the theme's 100 dp hides the lock while charging
        View content = lock.findViewById(R.id.layout_content);
        // Theme 1's threshold is 100 dp. A 90 dp swipe leaves the lock visible and 110 dp hides
        // it.
        swipe(content, DeviceUtils.PxFromDp(app, 90));
        assertEquals(View.VISIBLE, lock.getVisibility());
        swipe(content, DeviceUtils.PxFromDp(app, 110));
        assertEquals(View.INVISIBLE, lock.getVisibility());

        send(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        assertEquals(app.getString(R.string.no_charge), text(lock, R.id.txt_charge_remain_time));

        // the next plug-in, more than 60 s later, shows the lock again
        PrefUtil.save(app, "pref_key_long_last_power_connected_receiver", System.currentTimeMillis() - 61000);
        send(new Intent(Intent.ACTION_POWER_CONNECTED));
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
        assertEquals(View.VISIBLE, lock.getVisibility());

        // the theme's bubbles rise in the charge ring (each starts within 8.1 s)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(8200));
        ViewGroup ring = lock.findViewById(R.id.layout_in_charge);
        int bubbles = 0;
        for (int i = 0; i < ring.getChildCount(); i++) if (ring.getChildAt(i) instanceof CircleView) bubbles++;
        assertTrue(bubbles > 0);
    }

    @Test
    public void unlockKeepsLockAwayForSixtySecondsAndCallsHideIt() throws Exception {
        ScreenLockService service = plugIn();
        ChargeScreenLockView lock = service.lockView;
        send(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, 1)
                .putExtra(BatteryManager.EXTRA_LEVEL, 50));

        // A null intent is how a sticky restart arrives. The service must cope with it and must
        // not register its call listener a second time.
        service.onStartCommand(null, 0, 2); // a sticky restart's start command
        swipe(lock.findViewById(R.id.txt_shimmer), DeviceUtils.PxFromDp(app, 80));
        assertEquals(View.INVISIBLE, lock.getVisibility());
        // A screen-on right after an unlock keeps the lock hidden. Once the unlock time is 61
        // seconds old, a screen-on shows it again.
        send(new Intent(Intent.ACTION_SCREEN_ON));
        assertEquals(View.INVISIBLE, lock.getVisibility());

        PrefUtil.save(app, "pref_key_long_last_unlock_time", System.currentTimeMillis() - 61000);
        send(new Intent(Intent.ACTION_SCREEN_ON));
        assertEquals(View.VISIBLE, lock.getVisibility());

        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // A ringing call hides the lock and the idle state shows it again. Each state change needs
        // a step to be delivered.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
        step();
        assertEquals(View.INVISIBLE, lock.getVisibility());
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
        step();
        assertEquals(View.VISIBLE, lock.getVisibility());
        // one call listener for both start commands, gone with the service
        Map<?, ?> listeners = ReflectionHelpers.getField(shadowOf(tm), "phoneStateRegistrations");
        assertEquals(1, listeners.size());
        service.onDestroy();
        assertEquals(0, listeners.size());
    }

    @Test
    public void menuStopAsksThenTurnsLockOff() throws Exception {
        ScreenLockService service = plugIn();
        View lock = service.lockView;
        // The more menu's stop item opens a confirmation popup. Confirming it turns off the
        // use-charge-locker preference and makes the service stop itself.
        lock.findViewById(R.id.btn_more).performClick();
        lock.findViewById(R.id.req_stop_layout).performClick();
        assertEquals(View.VISIBLE, lock.findViewById(R.id.layout_stop_service_popup).getVisibility());
        lock.findViewById(R.id.btn_ok_stop_service).performClick();
        assertFalse((Boolean) PrefUtil.load(app, "pref_key_bool_use_charge_locker"));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
