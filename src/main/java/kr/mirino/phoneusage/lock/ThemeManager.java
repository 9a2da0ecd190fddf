/*
 * Reads the applied charge lock theme from a folder in the app's files and answers the lock views'
 * style questions from it. loadIni fills the key map and sets loaded. The typed getters parse map
 * values and fall back on their defaults when a key is missing or unparsable, and the image
 * getters decode files only after a successful load. Call loadIni before the getters: until then
 * the map is empty and every getter returns its default.
 */
package kr.mirino.phoneusage.lock;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.format.Time;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import demo.galmoori.datausage.R;

/**
 * The applied charge lock theme: theme.ini (key=value lines) and image files in one folder,
 * where ThemeAdapter.ThemeApplyClickListener unzips a theme from the store. Each getter falls
 * back to a default when the theme lacks the key or file.
 */
public class ThemeManager {
    private final Context context;
    private final File dir;
    /**
     * Keys and values from theme.ini, both trimmed; empty until loadIni.
     */
    private final Map<String, String> ini = new HashMap<String, String>();
    /**
     * True only after theme.ini was read to its end; getBitmap reads no file while this is false.
     */
    private boolean loaded = false;

    public ThemeManager(Context context) {
        this.context = context;
        this.dir = getThemeDir(context);
    }

    /** Folder of the applied theme. */
    public static File getThemeDir(Context context) {
        // getFilesDir is the app's private internal storage, so the folder belongs to this app
        // alone.
        return new File(context.getFilesDir(), "charge_theme");
    }

    public boolean isThemeExist() {
        return new File(dir, "theme.ini").isFile();
    }

    /** Reads theme.ini; without one, no theme is loaded. */
    public void loadIni() {
        // Cleared first, so a reload after a theme change does not keep keys the new theme
        // dropped.
        ini.clear();
        loaded = false;
        BufferedReader reader = null;
        try {
            // A missing file throws FileNotFoundException, an IOException, so loaded stays false
            // and the map stays empty.
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(new File(dir, "theme.ini")), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                int eq = line.indexOf('=');
                // Example: "clock_rate = 60" stores clock_rate as 60. Lines starting with # and
                // lines whose = is first or absent are skipped; only the first = splits, so a
                // value may contain =; a repeated key keeps its last value.
                if (eq > 0 && !line.startsWith("#")) {
                    ini.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
                }
            }
            // A read error midway skips this and leaves loaded false, yet keeps the keys read so
            // far, which the getters still use.
            loaded = true;
        } catch (IOException e) {
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
            }
        }
    }

    public boolean isThemeLoaded() {
        return loaded;
    }

    private int getInt(String key, int def) {
        try {
            // parseInt(null) throws, so a missing key and a bad number such as "12px" both return
            // def.
            return Integer.parseInt(ini.get(key));
        } catch (Exception e) {
            return def;
        }
    }

    private boolean getBool(String key, boolean def) {
        String v = ini.get(key);
        // Only "true" in any case or exactly "1" reads as true; any other present value, such as
        // "yes", reads as false.
        return v == null ? def : "true".equalsIgnoreCase(v) || "1".equals(v);
    }

    private int getColor(String key, int def) {
        try {
            // Color.parseColor takes forms such as #RRGGBB and #AARRGGBB; a missing key or
            // unparsable text returns def.
            return Color.parseColor(ini.get(key));
        } catch (Exception e) {
            return def;
        }
    }

    /** "x,y" */
    private Point getPoint(String key, int x, int y) {
        try {
            // Example: "120, 40" gives (120, 40); a single number throws an index error and
            // returns the default; parts after the second are ignored.
            String[] v = ini.get(key).split(",");
            return new Point(Integer.parseInt(v[0].trim()), Integer.parseInt(v[1].trim()));
        } catch (Exception e) {
            return new Point(x, y);
        }
    }

    private Bitmap getBitmap(String fileName) {
        File f = new File(dir, fileName);
        // Requiring loaded keeps leftover images from showing when theme.ini is missing or failed
        // to read.
        if (!loaded || !f.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(f);
            // decodeStream returns null for data it cannot decode, which callers treat like a
            // missing file.
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
            }
        }
    }

    private Drawable getDrawable(String fileName) {
        Bitmap b = getBitmap(fileName);
        // Passing the resources lets the drawable take the screen density into account.
        return b == null ? null : new BitmapDrawable(context.getResources(), b);
    }

    public Point getWeatherInfoPosition() {
        return getPoint("weather_info_position", 100, 6);
    }

    public int getWeatherInfoLeftMargin() {
        return getInt("weather_info_left_margin", 0);
    }

    public int getWeatherInfoRightMargin() {
        return getInt("weather_info_right_margin", 8);
    }

    public boolean isShowWeatherInfo() {
        return getBool("show_weather_info", true);
    }

    public boolean isShowWeatherInfoTempText() {
        return getBool("show_weather_info_temp_text", true);
    }

    public boolean isShowWeatherInfoLocation() {
        return getBool("show_weather_info_location", true);
    }

    public int getWeatherInfoTempFontSize() {
        return getInt("weather_info_temp_font_size", 24);
    }

    public int getWeatherInfoTempTextColor() {
        return getColor("weather_info_temp_text_color", Color.WHITE);
    }

    public int getWeatherInfoLocationFontSize() {
        return getInt("weather_info_location_font_size", 12);
    }

    public int getWeatherInfoLocationFontColor() {
        return getColor("weather_info_location_font_color", Color.WHITE);
    }

    public int getDustFontSize() {
        return getInt("dust_font_size", 12);
    }

    public int getDustFontColor() {
        return getColor("dust_font_color", Color.WHITE);
    }

    /** The theme's weather_&lt;wf&gt;.png, or null. */
    public Drawable getDrawableWeatherState(String wf) {
        // wf goes into the file name unchanged, so the theme needs one image for each wf value the
        // caller passes.
        return getDrawable("weather_" + wf + ".png");
    }

    /** Dust grade "1".."4" as words (theme key dust_state_&lt;grade&gt; first). */
    public String getStringDustState(String state) {
        String[] words = context.getResources().getStringArray(R.array.lock_dust_states);
        int grade = getIntOf(state);
        // Example with four words: "2" gives words[1]; "7" or "x" fall outside and return the text
        // itself.
        String def = grade >= 1 && grade <= words.length ? words[grade - 1] : state;
        // The override key uses state untrimmed while the grade parse trims, so " 2" finds
        // words[1] but not the key dust_state_2.
        String v = ini.get("dust_state_" + state);
        return v == null ? def : v;
    }

    private static int getIntOf(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return -1;
        }
    }

    public Drawable getDrawableIconMore() {
        return getDrawable("icon_more.png");
    }

    /** Downward swipe in dp that unlocks. */
    public int getSlideThresold() {
        return getInt("slide_threshold", 100);
    }

    public int getUnlockTextColor() {
        return getColor("unlock_text_color", 0xB3FFFFFF);
    }

    public int getUnlockReflectionColor() {
        return getColor("unlock_reflection_color", Color.WHITE);
    }

    public long getUnlockTextDuration() {
        // Read as an int and widened to long, so a value beyond int range returns the default.
        return getInt("unlock_text_duration", 1500);
    }

    public boolean isShowChargeStatusMsg() {
        return getBool("show_charge_status_msg", true);
    }

    public int getChargeStatusFontColor() {
        return getColor("charge_status_font_color", Color.WHITE);
    }

    /** 50 = centred in the ring, else percent of the ring's height. */
    public int getCircleChargeFontPosition() {
        return getInt("circle_charge_font_position", 50);
    }

    public int getBatteryStatusFontColor() {
        return getColor("battery_status_font_color", Color.WHITE);
    }

    public float getCircleChargeFontSize() {
        // Read as an int and widened to float, so a fractional size such as 40.5 fails parseInt
        // and gives 40.
        return getInt("circle_charge_font_size", 40);
    }

    public boolean isShowCircleCharacter() {
        return getBool("show_circle_character", false);
    }

    public Drawable getDrawableCircleCharacter() {
        return getDrawable("circle_character.png");
    }

    public int getCircleCenterBGLineColor() {
        return getColor("circle_center_bg_line_color", 0x33FFFFFF);
    }

    public int getCircleCenterFillLineColor() {
        return getColor("circle_center_fill_line_color", 0xFF66BB6A);
    }

    public int getCircleOutLineColor() {
        return getColor("circle_out_line_color", 0x66FFFFFF);
    }

    public int getCircleInLineColor() {
        return getColor("circle_in_line_color", 0x66FFFFFF);
    }

    public boolean isUseCircleLineImageRotate() {
        return getBool("use_circle_line_image_rotate", false);
    }

    public boolean isUseCircleLineImage() {
        return getBool("use_circle_line_image", false);
    }

    public int getCircleCenterLineWidth() {
        return getInt("circle_center_line_width", 8);
    }

    public int getCircleRimWidth() {
        return getInt("circle_rim_width", 8);
    }

    public int getCircleCenterLineGab() {
        return getInt("circle_center_line_gab", 4);
    }

    public int getCircleOutLineWidth() {
        return getInt("circle_out_line_width", 1);
    }

    public int getCircleInLineWith() {
        return getInt("circle_in_line_width", 1);
    }

    public Bitmap getBitmapCircleArrow() {
        return getBitmap("circle_arrow.png");
    }

    public int getAdBGColor() {
        return getColor("ad_bg_color", 0xCC000000);
    }

    public int getAdTitleFontColor() {
        return getColor("ad_title_font_color", Color.WHITE);
    }

    /** Frame i (1..6) of the up arrow; the app's arrow as frame 1 when the theme has none. */
    public Drawable getDrawableAdUp(int i) {
        Drawable d = getDrawable("ad_up_" + i + ".png");
        // Only frame 1 has a fallback; frames 2 to 6 are null when the theme lacks them, so
        // callers have to accept null.
        return d == null && i == 1 ? context.getResources().getDrawable(R.drawable.lock_arrow_up) : d;
    }

    public Drawable getDrawableAdDown(int i) {
        Drawable d = getDrawable("ad_down_" + i + ".png");
        return d == null && i == 1 ? context.getResources().getDrawable(R.drawable.lock_arrow_down) : d;
    }

    public boolean isShowBubbleEffect() {
        return getBool("show_bubble_effect", true);
    }

    public Drawable getDrawableWallPaper() {
        Drawable d = getDrawable("wallpaper.png");
        // Without a wallpaper image the theme's wallpaper_color is used, and without that key the
        // built-in colour.
        return d != null ? d : new ColorDrawable(getColor("wallpaper_color", 0xFF1E2A3A));
    }

    /** Clock width in percent of the screen width. */
    public int getClockRate() {
        return getInt("clock_rate", 50);
    }

    /** Size in px of the clock image makeClockImage draws. */
    public Point getClockSize() {
        return getPoint("clock_size", 400, 160);
    }

    public Point getClockPositionPoint() {
        return getPoint("clock_position", 0, 5);
    }

    public int getClockLeftMargin() {
        return getInt("clock_left_margin", 8);
    }

    public int getClockRightMargin() {
        return getInt("clock_right_margin", 0);
    }

    /** Draws the time (HH:mm) and below it the date onto a canvas of getClockSize(). */
    public void makeClockImage(Canvas canvas, Time time) {
        Point s = getClockSize();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(getColor("clock_font_color", Color.WHITE));
        paint.setTextAlign(Paint.Align.CENTER);
        // Example for the default 400 by 160: the time is 96 px with its baseline at y 96 and the
        // date 32 px with its baseline at y 144, both centred at x 200.
        paint.setTextSize(s.y * 0.6f);
        canvas.drawText(String.format("%02d:%02d", time.hour, time.minute), s.x / 2f, s.y * 0.6f, paint);
        paint.setTextSize(s.y * 0.2f);
        // Time.weekDay runs from 0 for Sunday to 6, so lock_week_days has to hold at least seven
        // entries in that order.
        String day = context.getResources().getStringArray(R.array.lock_week_days)[time.weekDay];
        // Time.month is 0-based, hence the +1.
        canvas.drawText(context.getString(R.string.lock_clock_date, time.month + 1, time.monthDay, day), s.x / 2f, s.y * 0.9f, paint);
    }

    /** The theme's file of that name, else the app's drawable; works with no theme. */
    public Drawable getChargeDescDrawable(Context context, int resId, String fileName) {
        Drawable d = getDrawable(fileName);
        // Also falls back when no theme is loaded, because getDrawable returns null while loaded
        // is false; the resource comes from the context argument, not the field.
        return d != null ? d : context.getResources().getDrawable(resId);
    }
}
