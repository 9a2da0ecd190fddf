/*
 * Reads screen width, height, system bar sizes, orientation and density from the context's
 * resources, for sizing windows in pixels. System dimensions are looked up by name in the android
 * package. A missing resource id yields 0 rather than an exception.
 */
package kr.mirino.phoneusage;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

/**
 * Screen sizes and dp conversion for the charge lock windows.
 */
public final class DeviceUtils {

    private DeviceUtils() {
    }

    public static int getDeviceWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Display height less the status bar: the height an activity's content gets.
     */
    public static int getActivityHeight(Context context) {
        // This does not subtract the navigation bar.
        return context.getResources().getDisplayMetrics().heightPixels - getStatusBarHeight(context);
    }

    public static int getStatusBarHeight(Context context) {
        return getSystemDimen(context, "status_bar_height");
    }

    /**
     * 0 when the device has no soft navigation bar.
     */
    public static int getNavigationBarHeight(Context context) {
        return hasSoftNavigationBar(context) ? getSystemDimen(context, "navigation_bar_height") : 0;
    }

    public static boolean hasSoftNavigationBar(Context context) {
        Resources res = context.getResources();
        // An id of 0 means the framework lacks the flag, which counts as having no soft bar.
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && res.getBoolean(id);
    }

    public static int PxFromDp(Context context, float dp) {
        // The cast truncates toward zero: 10.5 dp at density 1.5 gives 15 px, and 1 dp at density
        // 0.75 gives 0.
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Height that keeps baseWidth:baseHeight at the given width.
     */
    public static int getResizeHeight(int width, int baseWidth, int baseHeight) {
        // Multiplying before dividing keeps integer precision: width 1080 with base 720x1280 gives
        // 1920. A baseWidth of 0 throws.
        return width * baseHeight / baseWidth;
    }

    public static boolean isDeviceOrientLandScape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    private static int getSystemDimen(Context context, String name) {
        Resources res = context.getResources();
        int id = res.getIdentifier(name, "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
