/*
 * Tests the rules of the charge lock view without a service. updateBatteryState receives battery
 * intents, and the test reads back the charge kind and remaining-time labels. ThemeManager is
 * checked first with no theme files, where the defaults apply, and then with the theme 2 directory
 * copied into its theme folder, where the theme's own values and drawables apply.
 */
package kr.mirino.phoneusage.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.BatteryManager;
import android.widget.TextView;


import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import demo.galmoori.datausage.R;

@RunWith(RobolectricTestRunner.class)
public class ChargeLockRulesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds an ACTION_BATTERY_CHANGED intent with the plug type, the level and the "hv_charger"
     * extra, and gives it straight to the view. Returns the kind label followed by the
     * remaining-time label.
     */
    private String[] battery(ChargeScreenLockView lock, int plugged, int level, boolean hv) {
        lock.updateBatteryState(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra("hv_charger", hv));
        return new String[]{((TextView) lock.findViewById(R.id.txt_kind_of_charge)).getText().toString(),
                ((TextView) lock.findViewById(R.id.txt_charge_remain_time)).getText().toString()};
    }

    @Test
    public void chargeKindAndRemainingTime() {
        ChargeScreenLockView lock = new ChargeScreenLockView(app);
        String[] ac = battery(lock, BatteryManager.BATTERY_PLUGGED_AC, 40, false);
        assertEquals(app.getString(R.string.normal_charge), ac[0]);
        // AC at 40% is a normal charge with 45 minutes left. The number sits between the
        // remain_charge_time and minute strings.
        assertEquals(app.getString(R.string.remain_charge_time) + 45 + app.getString(R.string.minute), ac[1]);
        String[] usb = battery(lock, BatteryManager.BATTERY_PLUGGED_USB, 10, false);
        assertEquals(app.getString(R.string.low_charge), usb[0]);
        // USB at 10% is a low charge. With 90 points missing, the time is long enough to be shown
        // in hours and minutes, 2 hours 8 minutes, instead of the minute form.
        assertEquals(app.getString(R.string.remain_charge_time) + "2시간 8분", usb[1]);
        String[] hv = battery(lock, BatteryManager.BATTERY_PLUGGED_WIRELESS, 40, true);
        assertEquals(app.getString(R.string.high_charge), hv[0]);
        // Wireless with hv_charger true is a high charge. At the same 40% it shows 27 minutes
        // instead of the 45 on AC.
        assertEquals(app.getString(R.string.remain_charge_time) + 27 + app.getString(R.string.minute), hv[1]);
        // Level 100 while plugged in shows the charge_complete text in the time label.
        assertEquals(app.getString(R.string.charge_complete), battery(lock, BatteryManager.BATTERY_PLUGGED_AC, 100, false)[1]);
        // Plug type 0 means unplugged. The labels fall back to the generic charging_type title and
        // the no_charge text, whatever the level.
        String[] off = battery(lock, 0, 100, false);
        assertEquals(app.getString(R.string.charging_type), off[0]);
        assertEquals(app.getString(R.string.no_charge), off[1]);
    }

    @Test
    public void themeDefaultsFillWhatTheThemeLacks() throws Exception {
        // No theme files exist yet. isThemeExist is false, loadIni leaves the theme unloaded, the
        // slide threshold defaults to 100, and the charge drawable comes from the resource id
        // rather than the named file.
        ThemeManager none = new ThemeManager(app);
        assertFalse(none.isThemeExist());
        none.loadIni();
        assertFalse(none.isThemeLoaded());
        assertEquals(100, none.getSlideThresold());
        assertNotNull(none.getChargeDescDrawable(app, R.drawable.charging_fast, "charging_fast.png"));

        // Copies theme 2 from the test data into the folder ThemeManager reads. A new ThemeManager
        // is built afterwards so it sees the files.
        FileUtils.copyDirectory(new File("stubs/server/themes/2"), ThemeManager.getThemeDir(app));
        ThemeManager theme = new ThemeManager(app);
        theme.loadIni();
        assertTrue(theme.isThemeLoaded());
        // Theme 2 sets the threshold to 80 and turns weather off and bubbles on. It has an up-ad
        // drawable for index 1 but not for index 2, and no more-icon, so those getters return
        // null.
        assertEquals(80, theme.getSlideThresold());
        assertFalse(theme.isShowWeatherInfo());
        assertTrue(theme.isShowBubbleEffect());
        assertEquals(5, theme.getClockPositionPoint().y);
        assertEquals(0xFFFFB74D, theme.getCircleCenterFillLineColor());
        assertEquals(0x33FFFFFF, theme.getCircleCenterBGLineColor());
        assertTrue(theme.getDrawableWallPaper() instanceof BitmapDrawable);
        assertNotNull(theme.getDrawableAdUp(1));
        assertNull(theme.getDrawableAdUp(2));
        assertNull(theme.getDrawableIconMore());
    }
}
