/*
 * Shows rotating native ads on the charge lock from several ad networks in a server-given order.
 * startAdLoad refreshes adKindOrder on a worker thread, then calls loadAd on the thread that built
 * the view. loadAd starts the network at loadStep; its listener either shows the ad and calls
 * scheduleRefresh or reports failure through loadNextAd(false). loadStep, the counters and the
 * handlers are shared with those listeners and callbacks, and all loading stops once stopAdLoad
 * sets adStopped.
 */
package kr.mirino.phoneusage.lock;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.facebook.ads.NativeAd;
import com.inmobi.ads.InMobiNative;
import com.telredex.packet.pts.InmobiNativeAdItem;
import com.tnkfactory.ad.NativeAdItem;

import demo.galmoori.datausage.R;

import java.util.Calendar;

import kr.mirino.phoneusage.PrefUtil;

/**
 * The charge lock's ad panel. Shows one ad at a time, taking the networks in the server's order
 * (adKindOrder, see AdSequenceLoader); each network's listener adds its ad view here and sets
 * when the next ad is due (scheduleRefresh), and a failed load falls back to the next kind.
 */
public class LockAdView extends FrameLayout {

    /**
     * These numbers are the values the server's order holds and loadAd switches on;
     * getAdKindByAdName maps names to them.
     */
    static final int AD_KIND_TNK = 4;
    static final int AD_KIND_INMOBI = 7;
    static final int AD_KIND_FB_ECPM = 10;
    static final int AD_KIND_FB_BALANCE = 11;

    static final String FB_ECPM_PLACEMENT_ID = "charge_lock_ecpm";
    static final String FB_BALANCE_PLACEMENT_ID = "charge_lock_balance";
    static final long INMOBI_PLACEMENT_ID = 1000001L;
    static final int TNK_STYLE = 0;

    /** Rotations per startAdLoad. */
    static final int MAX_ROTATION = 30;
    /** An ad older than this is dropped before the lock shows. */
    static final long AD_EXPIRE_TIME = 600000L;

    public interface LockAdListener {
        void onAdClicked();

        void onFailedAd();

        void onReceivedAd();

        void onRefresh(boolean refresh);
    }

    LockAdListener listener;
    int adTitleColor = Color.WHITE;

    /**
     * Volatile because the worker thread in startAdLoad replaces it while the UI thread reads it;
     * starting empty makes a load before the first refresh report a failure.
     */
    volatile int[] adKindOrder = new int[0];
    /**
     * Position in adKindOrder, taken modulo its length; startAdLoad does not reset it, so a new
     * start continues after the last kind that failed.
     */
    int loadStep = 0;
    /**
     * Compared with MAX_ROTATION in loadNextAd; every startAdLoad resets it to 0.
     */
    int retryCount = 0;
    /**
     * Failures in a row since the last shown ad; scheduleRefresh and startAdLoad reset it.
     */
    int failCount = 0;
    /**
     * Starts true so nothing loads before the first startAdLoad.
     */
    boolean adStopped = true;
    /**
     * loadNextAd does nothing while this is false; loadAd does not check it.
     */
    volatile boolean running = false;

    NativeAd fbEcpmAd;
    View fbEcpmAdView;
    NativeAd fbBalanceAd;
    View fbBalanceAdView;
    View inmobiAdView;
    InmobiNativeAdItem inmobiAdItem;
    View caulyAdView;
    View tnkAdView;
    NativeAdItem tnkNativeAd;

    /**
     * Handler(Callback) binds to the looper of the thread that builds the view, so these callbacks
     * and the posted loadAd run on that thread.
     */
    final Handler refreshHandler = new Handler(new AdRotationCallback(this));
    // removes a failed Cauly view; no Cauly kind is in the server's order
    final Handler failedAdHandler = new Handler(new FailedAdRemovalCallback(this));
    final Handler idleHandler = new Handler(new IdleMessageCallback(this));

    public LockAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnLockAdViewTouchListener(LockAdListener listener) {
        this.listener = listener;
    }

    public void setAdTitleFontColor(int color) {
        adTitleColor = color;
    }

    /**
     * Refreshes the ad order on a worker thread (the server's answer is cached for 10 minutes),
     * then loads the ad of the current step on the main thread.
     */
    public void startAdLoad() {
        // Cleared before the worker starts, so the posted loadAd is not dropped; the refresh is
        // cancelled so a pending rotation cannot run a second load alongside this one.
        adStopped = false;
        retryCount = 0;
        failCount = 0;
        cancelRefresh();
        new Thread(new Runnable() {
            public void run() {
                // Runs synchronously on the worker thread, and loadAd is posted only after it
                // returns, so loadAd sees the refreshed order.
                new AdSequenceLoader(LockAdView.this).run();
                idleHandler.post(new Runnable() {
                    public void run() {
                        loadAd();
                    }
                });
            }
        }).start();
    }

    public void stopAdLoad() {
        // A load already in flight still reaches its listener, but loadAd and loadNextAd return at
        // once from now on.
        adStopped = true;
        cancelRefresh();
    }

    /**
     * Before the lock shows: an ad received more than 10 minutes ago is dropped and the panel
     * hidden until the next ad arrives.
     */
    public void checkLockScreenAd() {
        long received = (Long) PrefUtil.load(getContext(), "pref_key_long_last_charge_ad_received");
        // Example: received at 10:00:00 and checked at 10:10:01 gives 601,000 ms, over the 600,000
        // limit, so the ad is removed.
        if (Calendar.getInstance().getTimeInMillis() - received > AD_EXPIRE_TIME) {
            // Kind 0 matches no ad kind, so every ad view is removed.
            removeAdViews(0);
            if (listener != null) {
                listener.onFailedAd();
            }
        }
    }

    public void noRefreshAd() {
        if (listener != null) {
            listener.onRefresh(false);
        }
    }

    public void refreshAdNextTime() {
        if (listener != null) {
            listener.onRefresh(true);
        }
    }

    /**
     * true: the rotation, after AdRotationCallback moved loadStep on; it stops after MAX_ROTATION.
     * false: a failed load, which moves on to the next kind; once every kind failed in a row the
     * listener hears onFailedAd and loading waits for the next startAdLoad.
     */
    void loadNextAd(boolean rotate) {
        if (adStopped || !running) {
            return;
        }
        if (rotate) {
            // Once retryCount passes 30 the rotation ends, and the current ad stays on screen with
            // no further refresh.
            if (retryCount > MAX_ROTATION) {
                return;
            }
        } else {
            // Moves on before counting, so the failed kind is not retried next. Example with three
            // kinds: the first two failures load the next kind, and the third makes failCount 3
            // and ends with onFailedAd.
            loadStep++;
            if (++failCount >= adKindOrder.length) {
                if (listener != null) {
                    listener.onFailedAd();
                }
                return;
            }
        }
        loadAd();
    }

    private void loadAd() {
        if (adStopped) {
            return;
        }
        // Read once into a local, so the worker thread replacing the array cannot change the
        // length between the empty check and the modulo.
        int[] order = adKindOrder;
        if (order.length == 0) {
            if (listener != null) {
                listener.onFailedAd();
            }
            return;
        }
        // Example: loadStep 5 over three kinds picks index 2.
        switch (order[loadStep % order.length]) {
            case AD_KIND_FB_ECPM:
                // A new NativeAd is made for each load, so the field always holds the latest
                // request.
                fbEcpmAd = new NativeAd(getContext(), FB_ECPM_PLACEMENT_ID);
                fbEcpmAd.setAdListener(new FacebookAdListener(this));
                fbEcpmAd.loadAd();
                break;
            case AD_KIND_FB_BALANCE:
                fbBalanceAd = new NativeAd(getContext(), FB_BALANCE_PLACEMENT_ID);
                fbBalanceAd.setAdListener(new SecondaryFacebookAdListener(this));
                fbBalanceAd.loadAd();
                break;
            case AD_KIND_INMOBI:
                // InMobiAdListener fills this view but never creates it.
                if (inmobiAdView == null) {
                    inmobiAdView = LayoutInflater.from(getContext()).inflate(R.layout.view_lock_ad_view, null);
                }
                new InMobiNative(INMOBI_PLACEMENT_ID, new InMobiAdListener(this)).load();
                break;
            case AD_KIND_TNK:
                new NativeAdItem(getContext(), TNK_STYLE, new NativeAdLoadListener(this)).prepareAd();
                break;
            default:
                // a kind this view cannot load counts as a failed load
                loadNextAd(false);
                break;
        }
    }

    /**
     * Every listener calls this right after it showed a loaded ad, so it also tells the listener
     * that an ad was received.
     */
    void scheduleRefresh(long delay) {
        // A shown ad resets the failure run, so later failures need a full round again before
        // onFailedAd.
        failCount = 0;
        if (listener != null) {
            listener.onReceivedAd();
        }
        // Message 0 is what cancelRefresh removes, so one pending rotation at a time is all this
        // handler carries.
        refreshHandler.sendEmptyMessageDelayed(0, delay);
    }

    void cancelRefresh() {
        refreshHandler.removeMessages(0);
    }

    /**
     * Removes the other kinds' ad views. Their fields are cleared so the listeners add a new view
     * next time, except inmobiAdView, which InMobiAdListener never creates.
     */
    void removeAdViews(int kind) {
        // kind names the ad kind to keep; passing the kind being shown leaves its view while the
        // others go.
        if (kind != AD_KIND_FB_ECPM && fbEcpmAdView != null) {
            removeView(fbEcpmAdView);
            fbEcpmAdView = null;
        }
        if (kind != AD_KIND_FB_BALANCE && fbBalanceAdView != null) {
            removeView(fbBalanceAdView);
            fbBalanceAdView = null;
        }
        if (kind != AD_KIND_TNK && tnkAdView != null) {
            removeView(tnkAdView);
            tnkAdView = null;
        }
        if (kind != AD_KIND_INMOBI && inmobiAdView != null) {
            // The field still holds the view, so the next AD_KIND_INMOBI load reuses it instead of
            // inflating another.
            removeView(inmobiAdView);
        }
    }

    /** No ad kind to load: the server's order is empty. */
    boolean isAdNoExist() {
        return adKindOrder.length == 0;
    }

    /**
     * -1 is not a case in loadAd, so an unknown name counts there as a failed load.
     */
    int getAdKindByAdName(String name) {
        if ("fb_ecpm".equals(name)) {
            return AD_KIND_FB_ECPM;
        }
        if ("fb_balance".equals(name)) {
            return AD_KIND_FB_BALANCE;
        }
        if ("inmobi".equals(name)) {
            return AD_KIND_INMOBI;
        }
        if ("tnk".equals(name)) {
            return AD_KIND_TNK;
        }
        return -1;
    }
}
