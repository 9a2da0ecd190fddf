/*
 * Builds a request URL for one placement from advertising-ID, device and app data, downloads the
 * ad JSON over HTTPS into an AdResponse, and then downloads that response's image into an AdImage.
 * fetchResponse must run before fetchImage, because the image URL comes from the response.
 * fetchResponse also stores the URL it built in requestUrl, which getRequestUrl hands to the web
 * view page later. Both fetch methods do blocking network I/O and are run from AdLoadTask's
 * background step through AdLoader. Every failure is swallowed after a stack trace and shows up
 * only as a null return.
 */
package com.calbevik.ad;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

/**
 * 広告情報と画像のフェッチャー
 *
 */
public class AdFetcher {
    private final String TAG = AdFetcher.class.getName();
    private Context context;
    private final String fallbackId = "0";
    private String placementId;
    private boolean testMode;
    /**
     * Set on each fetchResponse call and read back by getRequestUrl; it stays null until the first
     * fetch.
     */
    private String requestUrl;

    /**
     * テストモード指定して、フェッチャーを生成
     *
     */
    public AdFetcher(Context context, String placementId, boolean testMode) {
        this.context = context;
        this.placementId = placementId;
        this.testMode = testMode;
    }

    /**
     * サーバーサイドリクエスト用のURLつくる
     *
     */
    private String buildRequestUrl() {
        // Google Advertising ID取得
        String adId = null;
        // Stays false when the advertising-ID lookup fails, so such a request reports optout=0.
        boolean isAdTrackingLimited = false;
        try {
            // Blocking Google Play services call; any of the three caught exceptions leaves adId
            // null, so the stored UUID is used instead.
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(this.context);
            adId = adInfo.getId();
            isAdTrackingLimited = adInfo.isLimitAdTrackingEnabled();
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        }
        // AdIDがnullなら作る
        if (adId == null) {
            // Falls back to an ID persisted in shared preferences, so audience_id stays the same
            // across requests even without Play services.
            adId = AdUtils.getOrCreateUuid(this.context);
        }
        // URL作る
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme("https");
        uriBuilder.authority("ads.example");
        uriBuilder.path("/0/touch/" + this.placementId);
        uriBuilder.appendQueryParameter("format", "json");
        uriBuilder.appendQueryParameter("sdk_version", "1.1.3");
        uriBuilder.appendQueryParameter("system_version", Build.VERSION.RELEASE);
        uriBuilder.appendQueryParameter("package_name", context.getPackageName());
        uriBuilder.appendQueryParameter("audience_id", adId);
        // Both flags are sent as 1 or 0, never as true or false.
        uriBuilder.appendQueryParameter("optout", (isAdTrackingLimited) ? "1" : "0");
        uriBuilder.appendQueryParameter("test", (this.testMode) ? "1" : "0");
        uriBuilder.appendQueryParameter("hardware_name", Build.HARDWARE);
        uriBuilder.appendQueryParameter("language", Locale.getDefault().toString());

        // If the package lookup fails, the two app version parameters are left out and the request
        // still goes ahead.
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            uriBuilder.appendQueryParameter("app_version", String.valueOf(info.versionCode));
            uriBuilder.appendQueryParameter("app_version_name", info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // The carrier parameter is added only when the SIM state is READY; in any other state it
        // is omitted.
        if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
            uriBuilder.appendQueryParameter("carrier", telephonyManager.getSimOperatorName());
        }
        return uriBuilder.toString();
    }

    /**
     * JSONをフェッチし、成功したらAdResponseをつくる
     *
     */
    AdResponse fetchResponse() {
        // Rebuilt on every call, so each request picks up the current locale, SIM state and
        // advertising-ID settings.
        this.requestUrl = this.buildRequestUrl();
        AdResponse adResponse = null;
        HttpsURLConnection httpsURLConnection = null;

        // A non-200 status, a malformed URL and an I/O error all leave adResponse null, so the
        // caller cannot tell them apart.
        try {
            // url
            URL url = new URL(this.requestUrl);
            // connection
            httpsURLConnection = (HttpsURLConnection) url.openConnection();
            // response
            if (httpsURLConnection.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                // get json string
                InputStream in = httpsURLConnection.getInputStream();
                // success case
                String json = AdUtils.readString(in);
                // readString returns null only when reading throws; in that case no AdResponse is
                // built.
                if (json != null) {
                    // The context is passed along because the AdResponse constructor also measures
                    // the screen to decide whether the ad fits.
                    adResponse = new AdResponse(json, this.context);
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // also closes the response stream
            if (httpsURLConnection != null) httpsURLConnection.disconnect();
        }
        return adResponse;
    }

    /**
     * 画像フェッチ
     *
     */
    AdImage fetchImage(AdResponse response) {
        // Expects a response whose image URL is set; AdLoader calls this only after the response
        // passes isValid.
        AdImage adImage = null;
        HttpsURLConnection httpsURLConnection = null;
        try {
            // url
            URL url = new URL(response.getImageUrl());
            // connection
            httpsURLConnection = (HttpsURLConnection) url.openConnection();
            // response
            if (httpsURLConnection.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                // getimage
                InputStream in = httpsURLConnection.getInputStream();
                // success case
                byte[] imageBlob = AdUtils.readBytes(in, httpsURLConnection.getContentLength());
                // The Content-Length passed to readBytes is only a buffer-size hint, and it is -1
                // when the header is absent; readBytes returns null only on a read error.
                if (imageBlob != null) {
                    adImage = response.toImage(imageBlob);
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (httpsURLConnection != null) httpsURLConnection.disconnect();
        }
        return adImage;
    }

    /**
     * Null until fetchResponse has run; AdLoader.isReady checks for that.
     */
    String getRequestUrl() {
        return this.requestUrl;
    }

}
