/*
 * Drives AdView end to end under Robolectric after StandInServer.start(), with one placement name
 * per scenario. show() attaches a new view, starts it and waits for the first listener event.
 * events records the listener calls in order, as the strings loaded and clicked or as the
 * ErrorCode passed. One test checks the page, the click hand-off and a refetch on unlock; the
 * other maps nofill, wide and offline to error codes.
 */
package com.calbevik.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AdViewTest {
    private final List<Object> events = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() {
        StandInServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Robolectric leaves the window's app visibility off, so no view hears it become visible
        ReflectionHelpers.callInstanceMethod(activity.getWindow().getDecorView().getViewRootImpl(),
                "dispatchAppVisibility", ReflectionHelpers.ClassParameter.from(boolean.class, true));
        // Processes the visibility change just dispatched before any test runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void waitForEvent() throws InterruptedException {
        // Idles the main looper so posted callbacks run, for at most 750 × 20 ms, about 15 s. On
        // timeout it returns quietly, and the next assertion fails on an empty list.
        for (int i = 0; i < 750 && events.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private AdView show(String placement) throws InterruptedException {
        AdView view = new AdView(activity, placement);
        view.setAdListener(new AdListener() {
            public void onAdLoaded() { events.add("loaded"); }
            public void onAdLoadFailed(ErrorCode errorCode) { events.add(errorCode); }
            public void onAdClicked() { events.add("clicked"); }
        });
        activity.setContentView(view);
        view.startAd();
        waitForEvent();
        return view;
    }

    @Test
    public void loadsOverHttpsShowsAdOpensClickAndFetchesAgainAfterUnlock() throws Exception {
        AdView view = show("main");
        assertEquals(Arrays.asList("loaded"), events);
        AdWebView web = (AdWebView) view.getChildAt(0);
        String page = shadowOf(web).getLastLoadDataWithBaseURL().data;
        // The markup must link to the click URL and carry its image inline as a base64 PNG data
        // URI.
        assertTrue(page, page.contains("href=\"https://ads.example/click/main\"") && page.contains("src=\"data:image/png;base64,"));

        // Calling the WebView client directly acts like a tap on the link.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://ads.example/click/main");
        assertEquals(Arrays.asList("loaded", "clicked"), events);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://ads.example/click/main", opened.getDataString());

        events.clear();
        // An unlock broadcast makes the view fetch again, so the cleared list must then hold
        // exactly one new loaded.
        activity.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        waitForEvent();
        assertEquals(Arrays.asList("loaded"), events);
    }

    @Test
    public void reportsNoFillTooWideAndOffline() throws Exception {
        show("nofill");
        assertEquals(Arrays.asList(AdListener.ErrorCode.NO_FILL), events);

        events.clear();
        AdView wide = show("wide");
        assertEquals(Arrays.asList(AdListener.ErrorCode.INTERNAL_ERROR), events);
        // An ad that is too wide reports INTERNAL_ERROR and adds nothing to the view.
        assertEquals(0, wide.getChildCount());

        events.clear();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the device looks offline. Robolectric resets shadows between
        // tests, so this affects only this test.
        shadowOf(cm).setActiveNetworkInfo(null);
        show("main");
        assertEquals(Arrays.asList(AdListener.ErrorCode.NETWORK_ERROR), events);
    }
}
