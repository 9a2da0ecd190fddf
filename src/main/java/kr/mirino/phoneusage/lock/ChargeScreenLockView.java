/*
 * Renders a charging lock screen as a FrameLayout. The constructor loads an optional theme,
 * inflates one layout and then runs setup steps that style the clock, weather box, charge ring,
 * bubbles and ad panel. Battery readings enter through updateBatteryState, from a sticky battery
 * intent, from a message Bundle, or from a tap. That method works out the charge type from the
 * plug type, sysfs uevent files, intent extras and the measured current, then updates the ring,
 * the status icons and the remaining-time text. Several Handlers drive the timed work: weather
 * redraw, ad load retries, ad slide-in and the bubble stream. The charge-speed fields,
 * lastBatteryLevel and adExpanded keep their values between calls. refreshTheme rebuilds the whole
 * view in the same order as the constructor.
 */
package kr.mirino.phoneusage.lock;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Set;

import demo.galmoori.datausage.R;
import kr.mirino.phoneusage.DeviceUtils;
import kr.mirino.phoneusage.PrefUtil;
import kr.mirino.phoneusage.lock.shimmer.ShimmerAnimator;
import kr.mirino.phoneusage.lock.shimmer.ShimmerTextView;

public class ChargeScreenLockView extends FrameLayout {
    ThemeManager themeManager;
    private Context context;
    private ImageView backgroundImage;
    private View softMenuBar;
    private ShimmerTextView shimmerText;
    private RelativeLayout circleContainer;
    RelativeLayout inChargeLayout;
    private View adDecoView;
    RelativeLayout adContainer;
    LinearLayout adRemoverLayout;
    private ShimmerAnimator shimmerAnimator;
    private CircleProgressWheel circleProgress;
    private TextView remainTimeText;
    private RelativeLayout chargeDescLayout;
    private TextView chargeKindText;
    private ImageView chargeStatusImage;
    private TextView trickleChargeKindText;
    private ImageView trickleChargeStatusImage;
    private TextView batteryStateText;
    private ImageView chargeSepLeftImage;
    private ImageView chargeSepRightImage;
    private ImageView centerImage;
    OnScreenLockListener screenLockListener;
    /**
     * The 150 here is only a starting value. setupAdViews replaces it with the container height
     * minus 95 dp before any slide animation reads it.
     */
    int adSlideDistance = 150;
    LinearLayout settingLayout;
    /**
     * This is the number of bubbles started by startBubbles. Each finished bubble posts a
     * replacement, so about this many stay alive while the stream runs.
     */
    private int bubbleCount = 20;
    /**
     * The height, in dp, of the band the bubbles rise through. animateBubble converts it to pixels
     * and also uses it to bound their horizontal offsets.
     */
    private int bubbleAreaDp = 250;
    /**
     * A value of -1 means no percentage has been drawn on the ring yet. updateBatteryState sets
     * the ring only when the new percentage differs from this value.
     */
    private int lastBatteryLevel = -1;
    /**
     * While this is false, adHandler keeps starting ad loads, up to its retry limit.
     */
    boolean adShown = false;
    private boolean batteryCharging = false;
    /**
     * This guard makes clickAdArrowUp and clickAdArrowDown act only on a real change of state.
     * Repeated swipes in the same direction therefore cause no extra arrow clicks.
     */
    private boolean adExpanded = false;
    int spacingPx = 10;
    AnimationDrawable upArrowAnimation;
    AnimationDrawable downArrowAnimation;
    /**
     * This flag can stay set from an earlier update. In updateBatteryState it is cleared only on
     * USB charging or when unplugged, not when the AC or wireless checks fail.
     */
    private boolean fastCharger = false;
    private int chargeSpeedLevel = 0; //0 = normal, 2 = fast, 1 = top, 3 = low
    private Object powerProfile;
    private ImageView clockImage;
    private Bitmap clockBitmap;
    private Canvas clockCanvas;
    private FrameLayout weatherContainer;
    /**
     * Handlers built with only a Callback bind to the Looper of the thread that creates the view.
     * Their callbacks therefore run on that thread, and the view must be built on a thread that
     * has a Looper. This one redraws the weather box when refreshWeatherInfo posts to it.
     */
    private Handler weatherHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            refreshWeatherViews();
            return false;
        }
    });

    /**
     * Set on ACTION_DOWN in the content touch listener. On ACTION_UP they are compared with the
     * release point to measure the vertical swipe.
     */
    float touchDownX, touchDownY;
    public boolean isRefreshAd = false;

    public void setRefreshAd(boolean isRefreshAd) {
        this.isRefreshAd = isRefreshAd;
    }

    /**
     * Counts the loads started by adHandler. The handler stops rescheduling itself once this
     * reaches 30.
     */
    int adRetryCount = 0;
    Handler adHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Each run that starts a load reposts itself 3000 ms later. An ad that never shows
            // therefore costs at most 30 attempts, about 90 seconds. Once adShown is true or the
            // limit is hit, pending retries are dropped.
            if (!adShown && adRetryCount < 30) {
                lockAdView.startAdLoad();
                adHandler.sendEmptyMessageDelayed(0, 3000);
                adRetryCount++;
            } else {
                adHandler.removeMessages(0);
            }

            return false;
        }
    });
    Handler slideHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Slides the ad panel into view with the default 700 ms duration.
            startLockAdAnimation(true);
            return false;
        }
    });
    LockAdView lockAdView;
    ImageView adArrowUp;
    ImageView adArrowDown;
    Handler batteryHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // The Bundle is copied into a fresh Intent so that updateBatteryState can read the
            // same extras it would read from a battery broadcast.
            Intent intent = new Intent();
            Bundle data = msg.getData();
            intent.putExtras(data);
            updateBatteryState(intent);

            return false;
        }
    });
    private Handler bubbleHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The message payload is not read here. Every message simply adds one new CircleView
            // to inChargeLayout and starts its rise.
            final BubbleViews v = new BubbleViews();
            inChargeLayout.addView(v.circleView = new CircleView(context));
            animateBubble(v);
            return false;
        }
    });

    /**
     * The order matters. The layout must be inflated before any setup step calls findViewById, and
     * the theme ini must be loaded first because each step branches on isThemeLoaded.
     */
    public ChargeScreenLockView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;

        // This is 5 dp in pixels, cut to an int. For example, density 3.0 gives 15 px and density
        // 1.5 gives 7.
        spacingPx = (int) (5 * getContext().getResources().getDisplayMetrics().density);

        LayoutInflater.from(this.context).inflate(R.layout.view_charge_screen_lock, this);
        themeManager = new ThemeManager(context);
        if (themeManager.isThemeExist()) {
            themeManager.loadIni();
        }

        setupSoftMenuAndButtons();
        setupShimmerText();
        setupChargeViews();
        startBubbles();
        setupAdViews();
        setupWallpaper();
        setupClock();
        setupWeather();
    }

    public void setOnScreenLockListener(OnScreenLockListener l) {
        this.screenLockListener = l;
    }

    /**
     * Stops the arrow frame animations and ad loading and clears the arrow view animations. Any
     * exception raised during teardown is swallowed, so destroy itself does not throw.
     */
    public void destroy() {
        try {
            if (upArrowAnimation != null) {
                upArrowAnimation.stop();
            }
            if (downArrowAnimation != null) {
                downArrowAnimation.stop();
            }

            if (lockAdView != null) {
                lockAdView.stopAdLoad();
            }

            adArrowUp.clearAnimation();
            adArrowDown.clearAnimation();
            System.gc();
            System.gc();
        } catch (Exception e) {
        }
    }

    public boolean isThemeLoaded() {
        return themeManager.isThemeLoaded();
    }

    public ChargeScreenLockView(Context context) {
        this(context, null);
    }

    public ChargeScreenLockView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Rebuilds the screen for a changed theme. The current children are removed and the layout is
     * inflated again, so every setup step works on fresh views found by id.
     */
    public void refreshTheme() {
        themeManager.loadIni();
        // Clearing the remembered level makes the next updateBatteryState set the ring on the new
        // CircleProgressWheel, even when the percentage is unchanged.
        lastBatteryLevel = -1;
        removeAllViews();
        LayoutInflater.from(this.context).inflate(R.layout.view_charge_screen_lock, this);

        setupSoftMenuAndButtons();
        setupShimmerText();
        setupChargeViews();
        startBubbles();
        setupAdViews();
        setupWallpaper();
        setupClock();
        setupWeather();
        setupAdViews();
    }

    /**
     * Puts the weather layout into its container. When a theme is loaded, it also positions the
     * box from the theme's percentage point and styles its texts.
     */
    private void setupWeather() {
        weatherContainer = (FrameLayout) findViewById(R.id.layout_weather_container);

        View v = LayoutInflater.from(getContext()).inflate(R.layout.view_weather_info, null);

        weatherContainer.addView(v);

        if (themeManager.isThemeLoaded()) {
            int w = DeviceUtils.getDeviceWidth(context);
            // The usable height is the activity height minus the status bar. Vertical percentages
            // are measured from the top of that area.
            int h = DeviceUtils.getActivityHeight(getContext()) - DeviceUtils.getStatusBarHeight(getContext());
            int boxWidth = DeviceUtils.PxFromDp(getContext(), 140);
            int boxHeight = DeviceUtils.PxFromDp(getContext(), 60);

            int x, y;

            Point p = themeManager.getWeatherInfoPosition();
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) weatherContainer.getLayoutParams();
            // The theme gives the position as a percentage of width and height. The value 50
            // centres the box on that axis, and a box that would run past the right or bottom edge
            // is pulled back inside. For example, with w = 1080 and a 420 px box, p.x = 80 gives x
            // = 864. Because 1080 − 864 = 216 < 420, x becomes 660, while p.x = 50 gives 540 − 210
            // = 330.
            x = p.x * w / 100;
            y = p.y * h / 100;

            if (p.x == 50) {
                x = w / 2 - boxWidth / 2;
            } else if (w - x < boxWidth) {
                x = w - boxWidth;
            }
            if (p.y == 50) {
                y = h / 2 - boxHeight / 2;
            } else if (h - y < boxHeight) {
                y = h - boxHeight;
            }

            // Only the edge values 0 and 100 get the theme's extra margin. For 100, the box is
            // first clamped to w − boxWidth and then moved left.
            if (p.x == 0) {
                x += DeviceUtils.PxFromDp(getContext(), themeManager.getWeatherInfoLeftMargin());
            } else if (p.x == 100) {
                x -= DeviceUtils.PxFromDp(getContext(), themeManager.getWeatherInfoRightMargin());
            }

            lp.topMargin = y;
            lp.leftMargin = x;
            weatherContainer.setLayoutParams(lp);

            // A failure while styling is ignored, and the refresh below still runs.
            try {
                TextView tempText = (TextView) weatherContainer.findViewById(R.id.txt_weather_temp);
                TextView locationText = (TextView) weatherContainer.findViewById(R.id.txt_weather_location);
                TextView dustText = (TextView) weatherContainer.findViewById(R.id.txt_dust_state);

                if (tempText != null) {
                    if (themeManager.isShowWeatherInfoTempText()) {
                        tempText.setVisibility(View.VISIBLE);
                        tempText.setTextSize(TypedValue.COMPLEX_UNIT_SP, themeManager.getWeatherInfoTempFontSize());
                        tempText.setTextColor(themeManager.getWeatherInfoTempTextColor());
                    } else {
                        tempText.setVisibility(View.INVISIBLE);
                    }
                }

                if (locationText != null) {
                    if (themeManager.isShowWeatherInfoLocation()) {
                        locationText.setVisibility(View.VISIBLE);
                        locationText.setTextSize(TypedValue.COMPLEX_UNIT_SP, themeManager.getWeatherInfoLocationFontSize());
                        locationText.setTextColor(themeManager.getWeatherInfoLocationFontColor());
                    } else {
                        locationText.setVisibility(View.INVISIBLE);
                    }
                }

                if (dustText != null) {
                    dustText.setTextSize(TypedValue.COMPLEX_UNIT_SP, themeManager.getDustFontSize());
                    dustText.setTextColor(themeManager.getDustFontColor());
                }
            } catch (Exception e) {
            }

            // The views are drawn at once from stored values. refreshWeatherInfo may then post a
            // second redraw when the stored update hour differs from the current hour.
            refreshWeatherViews();
            refreshWeatherInfo();
        }
    }

    /**
     * The stored last-update time is compared with the current hour of day as an integer. When
     * nothing is stored, or the hours differ, a redraw is posted to weatherHandler 30 ms later.
     */
    public void refreshWeatherInfo() {
        String lastUpdateTime = (String) PrefUtil.load(getContext(), "pref_key_str_last_update_weather_time");
        Calendar cal = Calendar.getInstance();
        int time = cal.get(Calendar.HOUR_OF_DAY);

        if (lastUpdateTime == null || time != Integer.valueOf(lastUpdateTime)) {
            weatherHandler.sendEmptyMessageDelayed(0, 30);
        }
    }

    /**
     * Reads the last stored weather state, temperature and short location from preferences. It
     * does nothing unless a theme is loaded.
     */
    final void refreshWeatherViews() {
        if (themeManager.isThemeLoaded()) {
            String weatherStateStr = (String) PrefUtil.load(getContext(), "pref_key_str_last_update_weather_wf");
            String tempStr = (String) PrefUtil.load(getContext(), "pref_key_str_last_update_weather_temp");
            String loationStr = (String) PrefUtil.load(getContext(), "pref_key_str_last_update_weather_short_location");

            if (themeManager.isShowWeatherInfo()) {
                // The box is shown only when the theme enables it and both the weather state and
                // the temperature are stored. The location and dust texts are optional extras.
                if (weatherStateStr != null && tempStr != null) {
                    weatherContainer.setVisibility(View.VISIBLE);

                    try {
                        TextView tempText = (TextView) weatherContainer.findViewById(R.id.txt_weather_temp);
                        TextView locationText = (TextView) weatherContainer.findViewById(R.id.txt_weather_location);
                        ImageView weatherStateImg = (ImageView) weatherContainer.findViewById(R.id.img_weather_icon);

                        // The stored temperature is parsed as a float and rounded. For example,
                        // "23.6" is shown as 24˚ and "-0.4" as 0˚.
                        tempText.setText((Math.round(Float.valueOf(tempStr))) + "˚");
                        weatherStateImg.setImageDrawable(themeManager.getDrawableWeatherState(weatherStateStr));

                        if (loationStr != null) {
                            locationText.setText(loationStr);
                        }

                        TextView dustText = (TextView) weatherContainer.findViewById(R.id.txt_dust_state);
                        ImageView dustIcon = (ImageView) weatherContainer.findViewById(R.id.img_dust_state);

                        String dustState = (String) PrefUtil.load(getContext(), "pref_key_str_last_update_dust_state");

                        // The dust icon is hidden in both branches, so only the dust text ever
                        // shows dust information.
                        if (dustState != null) {
                            dustText.setVisibility(View.VISIBLE);
                            dustText.setText(themeManager.getStringDustState(dustState));
                            dustIcon.setVisibility(View.GONE);
                        } else {
                            dustText.setVisibility(View.GONE);
                            dustIcon.setVisibility(View.GONE);
                        }

                    } catch (Exception e) {
                    }
                } else {
                    weatherContainer.setVisibility(View.GONE);
                }
            } else {
                weatherContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Wires the soft navigation spacer, the more button and the setting panel's entries. It also
     * swaps the more icon when the theme supplies one.
     */
    private void setupSoftMenuAndButtons() {
        softMenuBar = findViewById(R.id.view_soft_menu_bar);

        // On devices with an on-screen navigation bar, the spacer view is given that bar's height
        // and painted black, so content is not drawn beneath the bar.
        if (DeviceUtils.hasSoftNavigationBar(getContext())) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) softMenuBar.getLayoutParams();
            lp.height = DeviceUtils.getNavigationBarHeight(getContext());
            softMenuBar.setLayoutParams(lp);
            softMenuBar.setBackgroundColor(Color.BLACK);
        }

        // The listener reads settingLayout only when clicked. By then the assignment below has
        // run, so the field is set even though it is assigned after this line.
        findViewById(R.id.btn_more).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (settingLayout.getVisibility() == View.GONE) {
                    settingLayout.setVisibility(View.VISIBLE);
                } else {
                    settingLayout.setVisibility(View.GONE);
                }
            }
        });

        settingLayout = (LinearLayout) findViewById(R.id.layout_setting);
        // The unlock and stop entries act, and hide the panel, only when a screen-lock listener is
        // registered. Without one, a tap does nothing.
        settingLayout.findViewById(R.id.req_top_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (screenLockListener != null) {
                    settingLayout.setVisibility(View.GONE);
                    screenLockListener.onUnlock();
                }
            }
        });

        settingLayout.findViewById(R.id.req_bottom_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (screenLockListener != null) {
                    settingLayout.setVisibility(View.GONE);
                    screenLockListener.onStopFromUserSetting();
                }
            }
        });
        settingLayout.findViewById(R.id.req_theme_layout).setOnClickListener(new ThemeOpenClickListener(this));
        settingLayout.findViewById(R.id.req_stop_layout).setOnClickListener(new StopServiceClickListener(this));
        settingLayout.findViewById(R.id.btn_setting_close).setOnClickListener(new InfoToggleListener(this));

        if (themeManager.isThemeLoaded()) {
            Drawable iconMore = themeManager.getDrawableIconMore();

            if (iconMore != null) {
                ((ImageView) findViewById(R.id.btn_more)).setImageDrawable(iconMore);
            }
        }

    }

    /**
     * Starts the shimmering unlock hint and installs the swipe handling on the content area. The
     * theme may override the hint's colours and sweep duration.
     */
    private void setupShimmerText() {
        shimmerText = (ShimmerTextView) findViewById(R.id.txt_shimmer);
        shimmerText.setOnTouchListener(new SwipeUnlockTouchListener(this));

        findViewById(R.id.layout_content).setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true for every event keeps this view as the gesture target. It must do
                // so to receive the ACTION_UP that follows ACTION_DOWN.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchDownX = event.getX();
                        touchDownY = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) circleContainer
                                .getLayoutParams();

                        // An upward swipe of more than 60 dp expands the ad panel. This applies
                        // only while the circle container has a CENTER_IN_PARENT rule, since
                        // getRules holds 0 when that rule is absent.
                        if (p.getRules()[RelativeLayout.CENTER_IN_PARENT] != 0) {
                            float px = DeviceUtils.PxFromDp(getContext(), 60);
                            if (touchDownY - event.getY() > px) {
                                clickAdArrowUp();
                            }
                        }

                        // A downward swipe longer than the theme's slide threshold, converted from
                        // dp, unlocks the screen. For example, a threshold of 100 dp at density 2
                        // is 200 px. A drag from y = 300 to y = 550 gives −250 < −200, so onUnlock
                        // is called.
                        if (touchDownY - event.getY() < -1
                                * DeviceUtils.PxFromDp(getContext(),
                                themeManager.getSlideThresold())) {
                            if (screenLockListener != null) {
                                screenLockListener.onUnlock();
                            }
                        }
                        break;
                }
                return true;
            }
        });

        shimmerAnimator = new ShimmerAnimator();

        if (themeManager.isThemeLoaded()) {
            shimmerText.setTextColor(themeManager.getUnlockTextColor());
            shimmerText.setReflectionColor(themeManager.getUnlockReflectionColor());
            shimmerAnimator.setDuration(themeManager.getUnlockTextDuration());
        }

        shimmerAnimator.start(shimmerText);
    }

    /**
     * Looks up the ring, the percentage text and the charge status row, then applies the theme's
     * colours, widths and images to them. A tap on either status row re-reads the battery state.
     */
    private void setupChargeViews() {
        circleContainer = (RelativeLayout) findViewById(R.id.layout_circle_container);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) circleContainer.getLayoutParams();
        // The circle sits one 5.4th of the activity height from the top. For example, a height of
        // 1920 px gives a top margin of 355 px.
        params.topMargin = (int) (DeviceUtils.getActivityHeight(getContext()) / (float) 5.4);
        circleContainer.setLayoutParams(params);
        inChargeLayout = (RelativeLayout) findViewById(R.id.layout_in_charge);
        circleProgress = (CircleProgressWheel) findViewById(R.id.circle_progress_wheel);
        centerImage = (ImageView) findViewById(R.id.img_center);
        batteryStateText = (TextView) findViewById(R.id.txt_battery_state);
        remainTimeText = (TextView) findViewById(R.id.txt_charge_remain_time);
        chargeStatusImage = (ImageView) findViewById(R.id.img_charge_status);
        chargeKindText = (TextView) findViewById(R.id.txt_kind_of_charge);
        chargeSepLeftImage = (ImageView) findViewById(R.id.img_charge_sep_left);
        chargeSepRightImage = (ImageView) findViewById(R.id.img_charge_sep_right);
        trickleChargeStatusImage = (ImageView) findViewById(R.id.img_trickle_charge_status);
        trickleChargeKindText = (TextView) findViewById(R.id.txt_kind_of_trickle_charge);
        chargeDescLayout = (RelativeLayout) findViewById(R.id.layout_charge_desc);
        chargeStatusImage.setOnClickListener(new ChargeStatusToggleListener(this));
        trickleChargeStatusImage.setOnClickListener(new TrickleChargeStatusToggleListener(this));

        if (themeManager.isThemeLoaded()) {

            if (themeManager.isShowChargeStatusMsg()) {
                chargeDescLayout.setVisibility(View.VISIBLE);

                remainTimeText.setTextColor(themeManager.getChargeStatusFontColor());
                trickleChargeKindText.setTextColor(themeManager.getChargeStatusFontColor());
                chargeKindText.setTextColor(themeManager.getChargeStatusFontColor());

                int batteryTextYpos = themeManager.getCircleChargeFontPosition();
                RelativeLayout.LayoutParams bStatusLayoutParams = (RelativeLayout.LayoutParams) batteryStateText
                        .getLayoutParams();
                // A position of 50 centres the percentage text vertically. Any other value is a
                // percentage of 190 dp. For example, 30 at density 3 gives 30 × 570 / 100 = 171 px
                // of top margin.
                if (batteryTextYpos == 50) {
                    bStatusLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                } else {
                    bStatusLayoutParams.topMargin = batteryTextYpos
                            * DeviceUtils.PxFromDp(getContext(), 190) / 100;
                }

                batteryStateText.setLayoutParams(bStatusLayoutParams);
            } else {
                chargeDescLayout.setVisibility(View.GONE);
            }


            int color = themeManager.getBatteryStatusFontColor();
            batteryStateText.setTextColor(color);
            float fontSize = themeManager.getCircleChargeFontSize();
            batteryStateText.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);

            if (themeManager.isShowCircleCharacter()) {
                centerImage.setVisibility(View.VISIBLE);
                centerImage.setImageDrawable(themeManager.getDrawableCircleCharacter());
            } else {
                centerImage.setVisibility(View.GONE);
            }

            int pad = DeviceUtils.PxFromDp(getContext(), 20);
            circleProgress.setPadding(pad);

            circleProgress.setRimColor(themeManager.getCircleCenterBGLineColor());
            circleProgress.setBarColor(themeManager.getCircleCenterFillLineColor());
            circleProgress.setOutCircleColor(themeManager.getCircleOutLineColor());
            circleProgress.setInCircleColor(themeManager.getCircleInLineColor());

            circleProgress.setUseImageRotate(themeManager.isUseCircleLineImageRotate());

            circleProgress.setBarWidth(DeviceUtils.PxFromDp(getContext(),
                    themeManager.getCircleCenterLineWidth()));
            circleProgress.setRimWidth(DeviceUtils.PxFromDp(getContext(),
                    themeManager.getCircleRimWidth()));
            circleProgress.setCircleGab(DeviceUtils.PxFromDp(getContext(),
                    themeManager.getCircleCenterLineGab()));
            circleProgress.setOutCircleWidth(DeviceUtils.PxFromDp(getContext(),
                    themeManager.getCircleOutLineWidth()));
            circleProgress.setInCircleWidth(DeviceUtils.PxFromDp(getContext(),
                    themeManager.getCircleInLineWith()));

            if (themeManager.isUseCircleLineImage()) {
                circleProgress.setBitmapArrow(
                        themeManager.getBitmapCircleArrow(),
                        DeviceUtils.PxFromDp(getContext(), 60));
            }
        }

        // Registering a null receiver for ACTION_BATTERY_CHANGED returns the last sticky battery
        // intent without subscribing to it. That intent feeds updateBatteryState directly. Any
        // failure, including a null intent, is swallowed.
        findViewById(R.id.layout_charge_status).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent batteryStatus = getContext().registerReceiver(null,
                            new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
                    updateBatteryState(batteryStatus);
                } catch (Exception e) {
                }

            }
        });

        findViewById(R.id.layout_trickle_charge_status).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    Intent batteryStatus = getContext().registerReceiver(null,
                            new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
                    updateBatteryState(batteryStatus);
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Sizes the ad container from the screen width and collapses it at once. It also gives both
     * arrows one shared toggle listener and builds the themed arrow frame animations.
     */
    private void setupAdViews() {
        adDecoView = findViewById(R.id.view_ad_deco);
        adContainer = (RelativeLayout) findViewById(R.id.layout_ad_container);
        adRemoverLayout = (LinearLayout) findViewById(R.id.layout_ad_remover);

        // The ad width leaves 40 dp of horizontal margin. The ad view height is the resized height
        // plus a 60 dp arrow row, and the container adds 33 dp more.
        int deviceWidth = DeviceUtils.getDeviceWidth(getContext()) - DeviceUtils.PxFromDp(getContext(), 40);

        int adHeight = DeviceUtils.getResizeHeight(deviceWidth, 720, 480);
        int arrowHeight = DeviceUtils.PxFromDp(getContext(), 60);

        adHeight += arrowHeight;
        int containerHeight = adHeight + DeviceUtils.PxFromDp(getContext(), 33);

        RelativeLayout.LayoutParams rllp = (RelativeLayout.LayoutParams) adContainer.getLayoutParams();
        rllp.height = containerHeight;
        adContainer.setLayoutParams(rllp);

        lockAdView = (LockAdView) findViewById(R.id.view_lock_ad);

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) lockAdView.getLayoutParams();
        lp.height = adHeight;
        lockAdView.setLayoutParams(lp);

        rllp = (RelativeLayout.LayoutParams) adRemoverLayout.getLayoutParams();
        rllp.topMargin = 0;

        // This is how far the remover layout moves down when collapsed. The container keeps 95 dp
        // visible.
        adSlideDistance = containerHeight - DeviceUtils.PxFromDp(getContext(), 95);

        // A zero-length slide hides the ad immediately on setup, before any user action.
        startLockAdAnimation(false, 0);

        adArrowUp = (ImageView) findViewById(R.id.btn_ad_arrow_up);
        adArrowDown = (ImageView) findViewById(R.id.btn_ad_arrow_down);

        AnimationToggleListener listener = new AnimationToggleListener(this);
        adArrowDown.setOnClickListener(listener);
        adArrowUp.setOnClickListener(listener);


        if (themeManager.isThemeLoaded()) {
            lockAdView.setBackgroundColor(themeManager.getAdBGColor());
            lockAdView.setAdTitleFontColor(themeManager.getAdTitleFontColor());

            upArrowAnimation = new AnimationDrawable();
            downArrowAnimation = new AnimationDrawable();

            upArrowAnimation.setOneShot(false);
            downArrowAnimation.setOneShot(false);


            // Up to six frames per arrow are taken from the theme, and missing frames are skipped.
            // Each frame lasts 200 ms, and the sequence loops because one-shot is off.
            for (int i = 1; i <= 6; i++) {
                Drawable upFrame = themeManager.getDrawableAdUp(i);
                Drawable downFrame = themeManager.getDrawableAdDown(i);

                if (upFrame != null) {
                    upArrowAnimation.addFrame(upFrame, 200);
                }

                if (downFrame != null) {
                    downArrowAnimation.addFrame(downFrame, 200);
                }
            }

            adArrowUp.setBackgroundDrawable(upArrowAnimation);
            adArrowDown.setBackgroundDrawable(downArrowAnimation);

            // Only the up arrow is animated at start. downArrowAnimation is built here but is not
            // started in this method.
            upArrowAnimation.start();
        }


        lockAdView.setOnLockAdViewTouchListener(new AdEventAdapter(this));


    }

    /**
     * This swipe-driven path reuses the arrow's own click handling through performClick. Expanding
     * sets adExpanded, so a second upward swipe does nothing.
     */
    final void clickAdArrowUp() {
        if (!adExpanded) {
            adArrowUp.performClick();
            adExpanded = true;
        }
    }

    /**
     * Collapsing also cancels any pending adHandler retry. Ad loads therefore stop once the panel
     * is closed by this path.
     */
    final void clickAdArrowDown() {
        if (adExpanded) {
            adArrowDown.performClick();
            adExpanded = false;
            adHandler.removeMessages(0);
        }
    }

    public void startLockAdAnimation(boolean vis) {
        startLockAdAnimation(vis, 700);
    }

    /**
     * A visible value of true animates the remover layout to translationY 0, which is shown. A
     * value of false animates it down by adSlideDistance. AdSlideAnimatorListener receives the
     * target state.
     */
    public void startLockAdAnimation(final boolean vis, int duration) {

        AdSlideAnimatorListener l = new AdSlideAnimatorListener(this, vis);

        if (vis) {
            com.nineoldandroids.view.ViewPropertyAnimator.animate(adRemoverLayout).translationY(0).setDuration(duration).setListener(l).start();
        } else {
            com.nineoldandroids.view.ViewPropertyAnimator.animate(adRemoverLayout).translationY(adSlideDistance).setDuration(duration).setListener(l).start();
        }
    }

    /**
     * Schedules bubbleCount bubbles at random delays of 100 to 8099 ms, so they do not all start
     * together. Nothing is scheduled unless a theme is loaded and enables the effect.
     */
    private void startBubbles() {
        if (themeManager.isThemeLoaded()) {
            if (themeManager.isShowBubbleEffect()) {
                for (int i = 0; i < bubbleCount; i++) {
                    Message msg = new Message();
                    msg.obj = i;
                    bubbleHandler.sendMessageDelayed(msg, randomInt(8000) + 100);
                }
            }
        }

    }

    /**
     * Gives one bubble a random size, opacity fade, duration and horizontal drift, then runs a
     * fade and a rise together. When the rise ends, a replacement is posted.
     */
    private void animateBubble(final BubbleViews v) {
        // The size is 10 dp plus up to just under 20 dp more. At density 2, for example, that is
        // 20 to 59 px.
        int imageSize = DeviceUtils.PxFromDp(getContext(), 10) + randomInt(DeviceUtils.PxFromDp(getContext(), 20));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imageSize, imageSize);
        // The start alpha is between 0.20 and 0.99. The end alpha is drawn below the start value,
        // so every bubble fades rather than brightens.
        float beginAlpha = (float) (randomInt(80) + 20) / 100;
        float endAlpha = (float) randomInt((int) (beginAlpha * 100)) / 100;

        // Each bubble lasts between 3000 and 12999 ms.
        int aniDuration = randomInt(10000) + 3000;

        int bottomPos = DeviceUtils.PxFromDp(getContext(), bubbleAreaDp);

        // The start and end x offsets are drawn from the same range, a quarter of the band plus up
        // to a fifth of it. At density 2, bottomPos is 500 and both fall in 125 to 224 px, so a
        // bubble drifts only a little sideways.
        float toXDelta = randomInt(bottomPos / 5) + bottomPos / 4;
        float fromXDelta = bottomPos / 4 + randomInt(bottomPos / 5);

        AlphaAnimation fadeAni = new AlphaAnimation(beginAlpha, endAlpha);
        fadeAni.setDuration(aniDuration);
        // The bubble starts one image size below the band's bottom and ends one image size above
        // its own origin, so it fully enters and fully leaves.
        TranslateAnimation ta = new TranslateAnimation(
                fromXDelta,
                toXDelta,
                imageSize + bottomPos,
                -1 * imageSize);
        ta.setDuration(aniDuration);
        ta.setRepeatCount(0);
        ta.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            // Posting a new bubble here keeps the stream endless. The finished bubble is removed.
            @Override
            public void onAnimationEnd(Animation animation) {
                Message msg = new Message();
                msg.obj = 0;
                bubbleHandler.sendMessage(msg);

                if (v.circleView != null) {
                    inChargeLayout.removeView(v.circleView);
                }

                if (v.imageView != null) {
                    v.imageView.setVisibility(View.GONE);
                }
            }
        });

        fadeAni.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });

        // The false argument lets each child keep its own interpolator, while the two animations
        // still share the same duration.
        AnimationSet aniS = new AnimationSet(false);
        aniS.addAnimation(fadeAni);
        aniS.addAnimation(ta);

        if (v.circleView != null) {
            v.circleView.setLayoutParams(params);
            v.circleView.setAlpha(beginAlpha);
            v.circleView.startAnimation(aniS);
        }

        if (v.imageView != null) {
            v.imageView.setLayoutParams(params);
            v.imageView.setAlpha(beginAlpha);
            v.imageView.startAnimation(aniS);
        }
    }

    /**
     * Returns a value from 0 up to, but not including, max for a positive max. A max of 0 returns
     * 0.
     */
    private int randomInt(int max) {
        double rand = Math.random();

        return (int) (rand * max);
    }

    private void setupWallpaper() {
        if (themeManager.isThemeLoaded()) {
            backgroundImage = (ImageView) findViewById(R.id.img_background);

            backgroundImage.setImageDrawable(themeManager.getDrawableWallPaper());
        }
    }

    /**
     * Sizes and places the clock image from the theme, then draws the first clock face. The
     * placement follows the same percentage, centring and edge-clamp rules as the weather box.
     */
    private void setupClock() {
        clockImage = (ImageView) findViewById(R.id.img_clock);

        if (themeManager.isThemeLoaded()) {
            int w = DeviceUtils.getDeviceWidth(context);
            int h = DeviceUtils.getActivityHeight(getContext()) - DeviceUtils.getStatusBarHeight(getContext());
            // The clock width is the theme's rate as a percentage of the screen width. For
            // example, a rate of 60 on a 1080 px screen gives 648 px. The height follows from the
            // theme's clock size.
            int clockWidth = themeManager.getClockRate() * w / 100;
            Point p = themeManager.getClockSize();
            int clockHeight = DeviceUtils.getResizeHeight(clockWidth, p.x, p.y);

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) clockImage.getLayoutParams();
            lp.width = clockWidth;
            lp.height = clockHeight;

            Point point = themeManager.getClockPositionPoint();
            int x, y;
            x = point.x * w / 100;
            y = point.y * h / 100;

            if (point.x == 50) {
                x = w / 2 - clockWidth / 2;
            } else if (w - x < clockWidth) {
                x = w - clockWidth;
            }
            if (point.y == 50) {
                y = h / 2 - clockHeight / 2;
            } else if (h - y < clockHeight) {
                y = h - clockHeight;
            }

            // Only the positions 0 and 100 get the theme's extra margin. For 100, the clamped x is
            // moved left by the right margin.
            if (point.x == 0) {
                x += DeviceUtils.PxFromDp(getContext(), themeManager.getClockLeftMargin());
            } else if (point.x == 100) {
                x -= DeviceUtils.PxFromDp(getContext(), themeManager.getClockRightMargin());
            }

            lp.topMargin = y;
            lp.leftMargin = x;

            clockImage.setLayoutParams(lp);

            // The bitmap uses the theme's native clock size, not the on-screen width and height
            // computed above. updateClockTimeInfo replaces it straight away.
            clockBitmap = Bitmap.createBitmap(p.x, p.y, Bitmap.Config.ARGB_8888);
            clockCanvas = new Canvas(clockBitmap);

            updateClockTimeInfo();
        }
    }

    /**
     * The full-charge message is chosen from lastBatteryLevel. That value is set only while a
     * theme is loaded, so without a theme an unplug always shows the no-charge text.
     */
    public void powerUnpluged() {
        if (lastBatteryLevel == 100) {
            remainTimeText.setText(getContext().getString(R.string.charge_complete));
            setChargeStatusImageVisible(View.VISIBLE);
        } else {
            remainTimeText.setText(getContext().getString(R.string.no_charge));
            setChargeStatusImageVisible(View.INVISIBLE);
        }
    }

    /**
     * The two icons, the two labels and the two separators are shown or hidden together as one
     * group.
     */
    private void setChargeStatusImageVisible(int visible) {
        chargeStatusImage.setVisibility(visible);
        chargeKindText.setVisibility(visible);

        trickleChargeStatusImage.setVisibility(visible);
        trickleChargeKindText.setVisibility(visible);

        chargeSepLeftImage.setVisibility(visible);
        chargeSepRightImage.setVisibility(visible);

    }

    /**
     * Each call recycles the previous bitmap and allocates a new one at the theme's clock size.
     * The theme manager then paints the current time into it before it is shown.
     */
    public void updateClockTimeInfo() {
        if (themeManager.isThemeLoaded()) {
            Time time = new Time();
            time.setToNow();

            if (clockBitmap != null) {
                clockBitmap.recycle();
                clockBitmap = null;
            }

            Point p = themeManager.getClockSize();
            clockBitmap = Bitmap.createBitmap(p.x, p.y, Bitmap.Config.ARGB_8888);
            clockCanvas = new Canvas(clockBitmap);

            themeManager.makeClockImage(clockCanvas, time);

            clockImage.setImageBitmap(clockBitmap);
        }
    }


    public boolean isBatteryCharging() {
        return batteryCharging;
    }

    /**
     * Lines are rejoined with "\n", so the result always ends with a newline when the stream is
     * not empty. The platform default charset is used. Closing the reader also closes the stream.
     */
    public String convertStreamToString(InputStream is) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        while ((line = reader.readLine()) != null) {
            sb.append(line).append("\n");
        }
        reader.close();
        return sb.toString();
    }

    /**
     * Any failure is rethrown unchanged through rethrowUnchecked. A checked IOException can
     * therefore leave this method without being declared, and callers catch it as Exception.
     */
    public String getStringFromFile(File f) {
        try {
            FileInputStream fin = new FileInputStream(f);
            String ret = convertStreamToString(fin);
            fin.close();
            return ret;
        } catch (Throwable e) {
            throw rethrowUnchecked(e);
        }
    }

    /**
     * Works out the charge type and percentage from a battery intent, then updates the ring, the
     * status icons and the remaining-time text. The sysfs and platform lookups run only when a
     * plug type of AC, wireless or USB is reported.
     */
    public void updateBatteryState(Intent intent) {
        int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        int voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);

        // The percentage is computed with integer division. For example, level 57 at scale 100
        // gives 57, and level 150 at scale 200 gives 75. A missing level reads as 0.
        int levelPercent = (100 * level) / scale;
        String timeToFull = "";
        boolean hasTimeToFull = false;
        boolean hvInfo = false;
        double batteryCapacity = -1;
        if (BatteryManager.BATTERY_PLUGGED_AC == plugged || BatteryManager.BATTERY_PLUGGED_WIRELESS == plugged || BatteryManager.BATTERY_PLUGGED_USB == plugged) {
            // Each uevent line has the form KEY=VALUE, and lines without "=" are skipped. A
            // time-to-full value is kept as text for the remaining-time step.
            File bi = new File("/sys/class/power_supply/battery/uevent");

            if (bi.exists()) {
                try {
                    String infoString = getStringFromFile(bi);

                    String[] lines = infoString.split("\n");

                    for (String line : lines) {
                        String v[] = line.split("=");

                        if (v.length > 1) {
                            if ("POWER_SUPPLY_TIME_TO_FULL_NOW".equals(v[0])) {
                                timeToFull = v[1];
                                hasTimeToFull = true;
                            }

                            // Any of the three listed ONLINE values sets hvInfo. This is the same
                            // flag that a true hv_charger extra sets below.
                            if ("POWER_SUPPLY_ONLINE".equals(v[0])) {
                                if ("22".equals(v[1])
                                        || "24".equals(v[1])
                                        || "100".equals(v[1])) {
                                    hvInfo = true;
                                }
                            }


                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            Bundle extras = intent.getExtras();
            if (extras != null) {
                Set<String> keys = extras.keySet();
                Iterator<String> it = keys.iterator();
                while (it.hasNext()) {
                    String key = it.next();
                    Object o = extras.get(key);

                    if ("hv_charger".equals(key)) {
                        boolean v = (boolean) o;
                        if (v) {
                            hvInfo = true;
                        }
                    }
                }
            }

            try {
                // Fast-charger detection runs only for AC or wireless on API 21 and above. USB
                // clears the flag. BATTERY_PROPERTY_CURRENT_NOW is reported in microamperes.
                if (BatteryManager.BATTERY_PLUGGED_AC == plugged || BatteryManager.BATTERY_PLUGGED_WIRELESS == plugged) {
                    if (Build.VERSION.SDK_INT >= 21) {

                        BatteryManager mBatteryManager = (BatteryManager) getContext().getSystemService(Context.BATTERY_SERVICE);
                        long currentNow = mBatteryManager.getLongProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW);
                        int psCurrent = getPowerSupplyCurrentMax();


                        // On brands other than the one named, the current is first scaled down by
                        // 1000. On those brands, a maximum supply current strictly between 900 and
                        // 2000 marks the charger as fast.
                        if (!Build.BRAND.equalsIgnoreCase("samsung")) {
                            if (psCurrent > 900 && psCurrent < 2000) {
                                fastCharger = true;
                            }

                            currentNow = currentNow / 1000;
                        }

                        // For every brand, the charger is also fast unless the maximum current is
                        // between 1 and 1999 or the current is below 900. For example, if the usb
                        // uevent file is absent, psCurrent is -1. A current of 1,500,000 µA then
                        // scales to 1500, which marks the charger as fast.
                        if ((psCurrent > 0 && psCurrent < 2000 || currentNow < 900)) {
                        } else {
                            fastCharger = true;
                        }
                    }
                } else {
                    fastCharger = false;
                }

                // The battery capacity is read by reflection from the platform's internal
                // PowerProfile class. If any step fails, batteryCapacity stays -1 and the time
                // estimate falls back to a fixed rate.
                powerProfile = Class.forName("com.android.internal.os.PowerProfile")
                        .getConstructor(Context.class).newInstance(getContext());
                batteryCapacity = (Double) Class.forName("com.android.internal.os.PowerProfile")
                        .getMethod("getAveragePower", String.class)
                        .invoke(powerProfile, "battery.capacity");

            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        // AC and wireless share one rule: hvInfo gives speed level 1, a fast charger gives 2, and
        // otherwise the level is 0. USB always gives level 3. Any other plug value counts as not
        // charging.
        if (BatteryManager.BATTERY_PLUGGED_AC == plugged) {
            batteryCharging = true;
            if (hvInfo) {
                chargeKindText.setText(R.string.high_charge);
                chargeSpeedLevel = 1;
            } else if (fastCharger) {
                chargeKindText.setText(R.string.high_charge);
                chargeSpeedLevel = 2;
            } else {
                chargeSpeedLevel = 0;
                chargeKindText.setText(R.string.normal_charge);
            }
        } else if (BatteryManager.BATTERY_PLUGGED_USB == plugged) {
            chargeSpeedLevel = 3;
            batteryCharging = true;
            chargeKindText.setText(R.string.low_charge);
        } else if (BatteryManager.BATTERY_PLUGGED_WIRELESS == plugged) {
            batteryCharging = true;
            if (hvInfo) {
                chargeKindText.setText(R.string.high_charge);
                chargeSpeedLevel = 1;
            } else if (fastCharger) {
                chargeKindText.setText(R.string.high_charge);
                chargeSpeedLevel = 2;
            } else {
                chargeSpeedLevel = 0;
                chargeKindText.setText(R.string.normal_charge);
            }
        } else {
            batteryCharging = false;
            fastCharger = false;
            chargeKindText.setText(R.string.charging_type);
        }

        batteryStateText.setText(levelPercent + "%");


        // lastBatteryLevel is only set here, and so only when a theme is loaded. Without a theme
        // it stays -1; refreshTheme forgets it, so the new ring is set.
        if (themeManager.isThemeLoaded()) {
            try {
                if (circleProgress != null) {
                    if (lastBatteryLevel != levelPercent) {
                        circleProgress.setProgress(levelPercent);
                        lastBatteryLevel = levelPercent;
                    }
                }
            } catch (Exception e) {
            }
        }

        // At 100%, the completed icon set is shown while still plugged in. Unplugged at 100%, the
        // row is hidden and the no-charge text replaces the completion text set just before.
        if (levelPercent == 100) {
            remainTimeText.setText(R.string.charge_complete);
            if (batteryCharging) {
                trickleChargeStatusImage.setImageDrawable(themeManager.getChargeDescDrawable(getContext(), R.drawable.charging_ok, "charging_ok.png"));
                chargeSepLeftImage.setImageDrawable(themeManager.getChargeDescDrawable(getContext(), R.drawable.charging_dot_opacity, "charging_dot_opacity.png"));
                chargeSepRightImage.setImageDrawable(themeManager.getChargeDescDrawable(getContext(), R.drawable.charging_dot, "charging_dot.png"));
                chargeStatusImage.setImageDrawable(themeManager.getChargeDescDrawable(getContext(), R.drawable.charging_hide, "charging_hide.png"));

                setChargeStatusImageVisible(View.VISIBLE);
            } else {
                remainTimeText.setText(R.string.no_charge);
                setChargeStatusImageVisible(View.INVISIBLE);
            }
        } else if (batteryCharging) {
            // The hide image is set first and then replaced by the icon for the speed level.
            // Levels 1 and 2 share the fast icon.
            chargeStatusImage.setImageDrawable(themeManager.getChargeDescDrawable(getContext(), R.drawable.charging_hide, "charging_hide.png"));

            if (chargeSpeedLevel == 2) {
                chargeStatusImage.setImageDrawable(themeManager.getChargeDescDrawable(getContext(), R.drawable.charging_fast, "charging_fast.png"));
            } else if (chargeSpeedLevel == 0) {
                chargeStatusImage.setImageDrawable(themeManager.getChargeDescDrawable(getContext(), R.drawable.charging_normal, "charging_normal.png"));
            } else if (chargeSpeedLevel == 1) {
                chargeStatusImage.setImageDrawable(themeManager.getChargeDescDrawable(getContext(), R.drawable.charging_fast, "charging_fast.png"));
            } else if (chargeSpeedLevel == 3) {
                chargeStatusImage.setImageDrawable(themeManager.getChargeDescDrawable(getContext(), R.drawable.charging_slow, "charging_slow.png"));
            } else {
                chargeStatusImage.setImageDrawable(themeManager.getChargeDescDrawable(getContext(), R.drawable.charging_normal, "charging_normal.png"));
            }
            chargeSepLeftImage.setImageDrawable(themeManager.getChargeDescDrawable(getContext(), R.drawable.charging_dot, "charging_dot.png"));
            chargeSepRightImage.setImageDrawable(themeManager.getChargeDescDrawable(getContext(), R.drawable.charging_dot_opacity, "charging_dot_opacity.png"));
            trickleChargeStatusImage.setImageDrawable(themeManager.getChargeDescDrawable(getContext(), R.drawable.charging_ok_hide, "charging_ok_hide.png"));

            setChargeStatusImageVisible(View.VISIBLE);

            String remainTimeString = "";
            if (hasTimeToFull) {
                // The uevent value is a number of seconds. For example, 5400 gives 1 hour and 30
                // minutes. A value of 59 leaves both parts at zero, so only the prefix text is
                // shown. Zero or less shows the not-set text.
                int time = Integer.valueOf(timeToFull);
                if (time > 0) {
                    remainTimeString = getContext().getText(R.string.remain_charge_time).toString();

                    int hourToFull = time / 3600;
                    int minToFull = (time - (hourToFull * 3600)) / 60;

                    if (hourToFull > 0) {
                        remainTimeString += hourToFull + getContext().getText(R.string.hour).toString();
                    }

                    if (minToFull > 0) {
                        if (hourToFull > 0) {
                            remainTimeString += " ";
                        }
                        remainTimeString += minToFull + getContext().getText(R.string.minute).toString();
                    }
                } else {
                    remainTimeString = getContext().getText(R.string.remain_charge_time_not_set).toString();
                }
            } else {
                // Without a uevent time, the estimate is built from the reflected capacity, the
                // percentage and the speed level.
                remainTimeString = buildRemainTimeText((int) batteryCapacity, levelPercent, chargeSpeedLevel);
            }

            remainTimeText.setText(remainTimeString);
        } else {
            remainTimeText.setText(R.string.no_charge);
            setChargeStatusImageVisible(View.INVISIBLE);
        }
    }

    /**
     * Returns the first POWER_SUPPLY_CURRENT_MAX value in the usb uevent file. It returns -1 when
     * the file is missing, the key is absent or the value is not an integer.
     */
    private int getPowerSupplyCurrentMax() {
        int psCurrent = -1;

        File ps = new File("/sys/class/power_supply/usb/uevent");

        if (ps.exists()) {
            try {
                String psInfoString = getStringFromFile(ps);

                String[] lines = psInfoString.split("\n");

                for (String line : lines) {
                    String v[] = line.split("=");

                    if (v.length > 1) {
                        if ("POWER_SUPPLY_CURRENT_MAX".equals(v[0])) {
                            try {
                                psCurrent = Integer.parseInt(v[1]);
                            } catch (Exception e) {
                            }
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return psCurrent;
    }

    /**
     * Builds the remaining-time text as a prefix followed by optional hour and minute parts. A
     * zero part is left out, and a space is added only when both parts appear.
     */
    private String buildRemainTimeText(int batteryCapacity, int currentLevel, int chargeSpeedLevel) {
        String remainTimeString = "";

        if (batteryCapacity <= 0) {
            // With no known capacity, each missing percent counts as 120 seconds. For example, 40%
            // leaves 60 × 120 = 7200 s, which is shown as 2 hours.
            int timeUntilFull = (100 - currentLevel) * 120;
            remainTimeString = getContext().getText(R.string.remain_charge_time).toString();

            int hourToFull = timeUntilFull / 3600;
            int minToFull = (timeUntilFull - (hourToFull * 3600)) / 60;

            if (hourToFull > 0) {
                remainTimeString += hourToFull + getContext().getText(R.string.hour).toString();
            }

            if (minToFull > 0) {
                if (hourToFull > 0) {
                    remainTimeString += " ";
                }
                remainTimeString += minToFull + getContext().getText(R.string.minute).toString();
            }
        } else {
            // The missing charge is the missing percentage of the capacity, using integer maths.
            // For example, 3000 at 40% gives 1800.
            int targetCapacity = (100 - currentLevel) * batteryCapacity / 100;

            float timePerMAH = 0;

            if (chargeSpeedLevel == 1) { // High Voltage Charge
                timePerMAH = 2.7988236f;
            } else if (chargeSpeedLevel == 2) { // Fast Charge
                timePerMAH = 2.9627452f;
            } else if (chargeSpeedLevel == 0) { // Normal Charge
                timePerMAH = 4.5498037f;
            } else if (chargeSpeedLevel == 3) { // Low Charge
                timePerMAH = 8.588235f;
            } else {
                return getContext().getString(R.string.remain_charge_time_not_set);

            }

            // The missing charge is multiplied by the per-unit time for the speed level. For
            // example, 1800 × 4.5498037 ≈ 8189.6 s at normal speed is shown as 2 hours 16 minutes.
            // An unknown speed level has already returned the not-set text.
            float timeUntilFull = (targetCapacity) * timePerMAH;

            remainTimeString = getContext().getText(R.string.remain_charge_time).toString();

            int hourToFull = (int) (timeUntilFull / 3600);
            int minToFull = (int) ((timeUntilFull - (hourToFull * 3600)) / 60);

            if (hourToFull > 0) {
                remainTimeString += hourToFull + getContext().getText(R.string.hour).toString();
            }

            if (minToFull > 0) {
                if (hourToFull > 0) {
                    remainTimeString += " ";
                }
                remainTimeString += minToFull + getContext().getText(R.string.minute).toString();
            }
        }

        return remainTimeString;
    }

    private AsyncTask<?, ?, ?> requestTask = null;

    /**
     * It is synchronized so that two callers cannot both replace requestTask. Any earlier request
     * is cancelled before the new task starts, so at most one task is tracked. AsyncTask.execute
     * is meant to be called from the main thread.
     */
    public synchronized void sendRequest(String url, Object object, Handler handler) {
        cancelSentRequest();
        SendPacketTask task = new SendPacketTask(this, url, object, handler);
        requestTask = task;
        task.execute((Void) null);
    }

    /**
     * cancel(true) may interrupt a running task. The reference is kept, so cancelling again later
     * is harmless.
     */
    public void cancelSentRequest() {
        if (requestTask != null) {
            requestTask.cancel(true);
        }
    }

    /**
     * Each of these ad methods forwards to lockAdView and does nothing before setupAdViews has
     * found it.
     */
    public void checkLockScreenAd() {
        if (lockAdView != null) {
            lockAdView.checkLockScreenAd();
        }
    }

    public void noRefreshAd() {
        if (lockAdView != null) {
            lockAdView.noRefreshAd();
        }
    }

    public void stopAdLoad() {
        if (lockAdView != null) {
            lockAdView.stopAdLoad();
        }
    }

    public void startAdLoad() {
        if (lockAdView != null) {
            lockAdView.startAdLoad();
        }
    }

    /**
     * Returns the straight-line distance between two points. For example, (0,0) and (3,4) gives 5.
     */
    double distance(float x1, float y1, float x2, float y2) {
        return Math.sqrt(Math.pow(Math.abs(x1 - x2), 2) + Math.pow(Math.abs(y1 - y2), 2));
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // At the call site T is inferred as RuntimeException, so no checked exception has to be
        // declared. Callers write throw rethrowUnchecked(e) so that the compiler sees the path
        // end, though this line always throws first.
        throw (T) thrown;
    }

    /**
     * Holds the views of one bubble. animateBubble and its end listener act only on the fields
     * that are not null.
     */
    public class BubbleViews {
        CircleView circleView = null;
        ImageView imageView = null;
    }

    /**
     * onUnlock is called by the menu's top entry and by a long enough downward swipe.
     * onStopFromUserSetting is called by the menu's bottom entry.
     */
    public interface OnScreenLockListener {
        public void onUnlock();

        public void onStopFromUserSetting();
    }
}
