/*
 * Tests the charge-lock theme store activity. The grid loads the server's themes, and tapping a
 * thumbnail stores that theme, broadcasts RECEIVER_UPDATE_CHARGE_THEME and starts
 * ScreenLockService with the preview action. The test then runs that service to see the lock shown
 * with the theme. Frames are paused in setup so the lock's endless animations do not run while the
 * looper is idled.
 */
package kr.mirino.phoneusage.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import demo.galmoori.datausage.R;
import kr.mirino.phoneusage.service.ScreenLockService;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ThemeStoreTest {

    @Before
    public void pauseFrames() {
        ShadowChoreographer.setPaused(true); // see ChargeLockServiceTest
    }

    /**
     * At most 500 rounds, each sleeping 20 ms of real time and moving the clock by 50 ms, which is
     * 25 seconds of clock in total. It does not fail early; the final assertTrue reports a
     * condition that was never met.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void tappingAServerThemeAppliesItAndStartsThePreview() throws Exception {
        StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        GridView grid = Robolectric.buildActivity(ChargeLockThemeStorageActivity.class).setup().get()
                .findViewById(R.id.grid_theme);
        waitFor(() -> grid.getAdapter() != null);
        // The server offers two themes. Row 1 is built straight from the adapter with no recycled
        // view.
        assertEquals(2, grid.getAdapter().getCount());

        View row = grid.getAdapter().getView(1, null, grid);
        assertEquals("보랏빛", ((TextView) row.findViewById(R.id.thumb_text)).getText().toString());
        // Row 1 shows its title and the "new" badge.
        assertEquals(View.VISIBLE, row.findViewById(R.id.img_new).getVisibility());
        row.findViewById(R.id.thumb).performClick();

        // The preview service only starts after the theme has been fetched in the background, so
        // the test waits for it before taking it off the queue.
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        Intent preview = shadowOf(app).getNextStartedService();
        assertEquals(ScreenLockService.RECEIVER_START_FROM_CHARGE_LOCK_PREVIEW, preview.getAction());
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> ScreenLockService.RECEIVER_UPDATE_CHARGE_THEME.equals(i.getAction())));
        // A new ThemeManager reads the stored files, and the threshold of 80 shows that the tapped
        // theme was written to the theme folder.
        ThemeManager theme = new ThemeManager(app);
        theme.loadIni();
        assertEquals(80, theme.getSlideThresold());

        // the preview shows the lock with that theme
        Robolectric.buildService(ScreenLockService.class, preview).create().startCommand(0, 1);
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        ChargeScreenLockView lock = (ChargeScreenLockView) wm.getViews().stream()
                .filter(v -> v instanceof ChargeScreenLockView).findFirst().get();
        assertTrue(lock.isThemeLoaded());
        assertEquals(View.VISIBLE, lock.getVisibility());
    }
}
