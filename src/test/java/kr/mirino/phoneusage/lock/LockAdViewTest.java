/*
 * Tests LockAdView, the ad panel of the charge lock. The order of ad kinds comes either from the
 * packet server or from a cached preference, and the panel shows one kind at a time, moving on
 * when a listener asks for the next ad or a kind has no fill. The main looper's clock is moved by
 * hand, and the "standin.nofill" system property names the kinds that return nothing. That
 * property is cleared after each test so the tests do not affect each other.
 */
package kr.mirino.phoneusage.lock;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import demo.galmoori.datausage.R;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import kr.mirino.phoneusage.PrefUtil;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LockAdViewTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Counters filled by the listeners: unlocks counts onUnlock calls from the lock, failed counts
     * onFailedAd and received counts onReceivedAd.
     */
    private int unlocks, failed, received;

    /**
     * A panel outside any lock view, with a listener that only counts failures and received ads.
     */
    private LockAdView newAdView() {
        LockAdView view = new LockAdView(context, null);
        view.setOnLockAdViewTouchListener(new LockAdView.LockAdListener() {
            public void onAdClicked() { }
            public void onFailedAd() { failed++; }
            public void onReceivedAd() { received++; }
            public void onRefresh(boolean refresh) { }
        });
        return view;
    }

    /**
     * Checks the condition before sleeping, so a condition that is already true returns at once.
     * Otherwise it sleeps 20 ms of real time and idles the main looper, for at most 10 seconds.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
    }

    /**
     * Moves the looper clock forward by the given time and runs every task that falls due within
     * it. This is how the tests reach each ad's rotation delay exactly.
     */
    private static void idleFor(long millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Taps an arrow and lets the 700 ms slide run (its frames do not always keep to the clock). */
    private static void slide(ChargeScreenLockView lock, View arrow, boolean open) throws InterruptedException {
        // Each round moves the clock 100 ms and also sleeps 10 ms of real time. There are at most
        // 50 rounds, or 5 seconds of clock, and the loop stops early once adShown matches the
        // wanted state.
        arrow.performClick();
        for (int i = 0; i < 50 && lock.adShown != open; i++) {
            idleFor(100);
            Thread.sleep(10);
        }
    }

    private static String title(View adView) {
        return ((TextView) adView.findViewById(R.id.txt_title)).getText().toString();
    }

    /**
     * Saves the kind order together with an update time of now. A fresh timestamp is what lets
     * startAdLoad use the cached order instead of asking the server.
     */
    private void cacheOrder(String order) {
        PrefUtil.save(context, "pref_key_str_charge_lock_ad_sequence", order);
        PrefUtil.save(context, "pref_key_long_last_charge_lock_update_time", System.currentTimeMillis());
    }

    @Before
    public void startServer() {
        // also answers the image requests of the InMobi ads
        StandInServer.start();
    }

    @After
    public void clearNoFill() {
        System.clearProperty("standin.nofill");
    }

    /**
     * The lock's ad panel: order from the packet server, first ad, rotation on the listener's
     * delay, fallback, the arrows slide the panel, and an ad click unlocks.
     */
    @Test
    public void lockAdPanelLoadsRotatesFallsBackSlidesAndUnlocksOnClick() throws Exception {
        // frames only as the test moves the clock, so idling does not run the lock's animations on
        ShadowChoreographer.setPaused(true);
        // Theme 1 is copied before the lock is built, because the lock reads its theme when it is
        // constructed.
        FileUtils.copyDirectory(new File("stubs/server/themes/1"), ThemeManager.getThemeDir(context));
        ChargeScreenLockView lock = new ChargeScreenLockView(context);
        lock.setOnScreenLockListener(new ChargeScreenLockView.OnScreenLockListener() {
            public void onUnlock() { unlocks++; }
            public void onStopFromUserSetting() { }
        });
        LockAdView view = lock.lockAdView;
        lock.startAdLoad();
        // Waits until the first ad view exists. The order and the ad come back from background
        // requests.
        waitFor(() -> view.fbEcpmAdView != null);

        // The server's order is kept in two forms: as int codes in adKindOrder and as names in the
        // preference, both in the same sequence.
        assertArrayEquals(new int[] {10, 7, 4, 11}, view.adKindOrder);
        assertEquals("fb_ecpm,inmobi,tnk,fb_balance", PrefUtil.load(context, "pref_key_str_charge_lock_ad_sequence"));
        assertSame(view.fbEcpmAdView, view.getChildAt(0));
        assertTrue(title(view.fbEcpmAdView).startsWith("Facebook"));
        assertEquals(View.VISIBLE, lock.adContainer.getVisibility());

        // FacebookAdListener asked for the next ad after 2 s: InMobi
        idleFor(1990);
        assertSame(view.fbEcpmAdView, view.getChildAt(0));
        idleFor(10);
        assertNull(view.fbEcpmAdView);
        assertEquals(1, view.getChildCount());
        assertSame(view.inmobiAdView, view.getChildAt(0));
        assertTrue(title(view.inmobiAdView).startsWith("InMobi"));

        // TNK has no fill: the panel falls back to the next kind, fb_balance
        System.setProperty("standin.nofill", "tnk");
        idleFor(2000);
        assertEquals(3, view.loadStep);
        assertEquals(1, view.getChildCount());
        assertSame(view.fbBalanceAdView, view.getChildAt(0));
        assertEquals(View.VISIBLE, lock.adContainer.getVisibility());

        // a click on the ad unlocks, and the next received ad refreshes
        view.fbBalanceAdView.performClick();
        assertEquals(1, unlocks);
        assertTrue(lock.isRefreshAd);
        assertTrue((Long) PrefUtil.load(context, "pref_key_long_last_unlock_time") > 0);

        // a stopped panel keeps its ad while the arrows slide it open and shut
        lock.stopAdLoad();
        View panel = lock.findViewById(R.id.layout_ad_remover);
        assertTrue(panel.getTranslationY() > 0);
        // The up arrow slides the panel to translationY 0 and sets adShown. The down arrow pushes
        // it back down. The same ad view stays in place through both slides.
        slide(lock, lock.adArrowUp, true);
        assertTrue(lock.adShown);
        assertEquals(0f, panel.getTranslationY(), 0f);
        slide(lock, lock.adArrowDown, false);
        assertFalse(lock.adShown);
        assertTrue(panel.getTranslationY() > 0);
        assertSame(view.fbBalanceAdView, view.getChildAt(0));
    }

    /** Order from the cache wraps round; a kind's view is kept or re-created as removeAdViews leaves it. */
    @Test
    public void rotationWrapsAndKeepsTheInMobiView() throws Exception {
        // With a two-kind order, the rotation goes inmobi, tnk, inmobi.
        cacheOrder("inmobi,tnk");
        LockAdView view = newAdView();
        view.startAdLoad();
        waitFor(() -> view.inmobiAdView != null && view.inmobiAdView.getParent() == view);
        View inmobiView = view.inmobiAdView;

        // The inmobi view is taken out of the panel but the field keeps it, so the next inmobi
        // turn reuses the same object.
        idleFor(2000);
        assertSame(view.tnkAdView, view.getChildAt(0));
        assertEquals(1, view.getChildCount());
        assertSame(inmobiView, view.inmobiAdView);

        // TNK asks for the next ad after 300 ms: back to InMobi, in the same view
        idleFor(300);
        assertNull(view.tnkAdView);
        assertSame(inmobiView, view.getChildAt(0));
        assertEquals(1, view.getChildCount());
        assertEquals(3, received);
    }

    /** Every kind failing in a row ends in one onFailedAd; the next start goes on round the order. */
    @Test
    public void allKindsFailingReportsOnceAndNextStartGoesOn() throws Exception {
        // With facebook and tnk both set to no fill, every kind in this three-kind order fails,
        // since both fb kinds use facebook.
        cacheOrder("fb_ecpm,tnk,fb_balance");
        System.setProperty("standin.nofill", "facebook,tnk");
        LockAdView view = newAdView();
        view.startAdLoad();
        // Once the first failure is reported, 5 more seconds pass and the count stays at 1. A full
        // round of failures reports once and does not keep retrying. loadStep is 3, one per kind
        // tried, and the panel is empty.
        waitFor(() -> failed > 0);
        idleFor(5000);
        assertEquals(1, failed);
        assertEquals(3, view.loadStep);
        assertEquals(0, view.getChildCount());

        System.clearProperty("standin.nofill");
        // The next start goes on from where the order wrapped, back to fb_ecpm, which now fills,
        // and received becomes 1.
        view.startAdLoad();
        waitFor(() -> view.fbEcpmAdView != null);
        assertEquals(1, received);

        // an ad older than 10 minutes is dropped before the lock shows
        PrefUtil.save(context, "pref_key_long_last_charge_ad_received", System.currentTimeMillis() - 600001L);
        view.checkLockScreenAd();
        assertEquals(0, view.getChildCount());
        assertEquals(2, failed);
    }
}
