/*
 * Calls the app's own network clients under Robolectric after StandInServer.start() and checks
 * each protocol's answers. Each instance draws a random user code and a BSSID built from it, so
 * the records it creates can be told apart from any others on the server. The helpers data, share
 * and month build the common requests. The point-log checks read req_point_log for a user, a log
 * type and a month key.
 */
package com.telredex.app.pts.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.telredex.packet.pts.Packet;
import com.telredex.packet.pts.Request;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.zip.ZipInputStream;

import kr.mirino.phoneusage.PrefUtil;
import kr.mirino.phoneusage.datastore.AdpopcornManager;
import kr.mirino.phoneusage.datastore.request.RequestKaKaoRecommand;
import kr.mirino.phoneusage.datastore.util.TNKManager;
import kr.mirino.phoneusage.service.ServiceHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.AdServers;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class StandInProtocolTest {
    private static final String SHOP = "http://203.0.113.10:705/shop/listener?";
    private static final String APP = "http://203.0.113.10:705/app_shop/applistener?";
    /**
     * Eight hex digits of a random UUID, e.g. k1a2b3c4d.
     */
    private final String user = "k" + UUID.randomUUID().toString().substring(0, 8);
    /**
     * For user k1a2b3c4d this gives 02:00:1a:2b:00:01, so each instance shares and looks up its
     * own network.
     */
    private final String bssid = "02:00:" + user.substring(1, 3) + ":" + user.substring(3, 5) + ":00:01";
    private Application app;

    @Before
    public void setUp() {
        StandInServer.start();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Posts the request and returns its data array. A reply without one throws JSONException and
     * fails the test.
     */
    private static JSONArray data(String url) throws Exception {
        return new JSONObject(ServerList.getServerPost(url)).getJSONArray("data");
    }

    /**
     * Every share uses the same point (longitude 126.978, latitude 37.5665), name, password
     * pass1234 and this instance's BSSID. extra adds public_state and kakao_cd.
     */
    private String share(String extra) {
        return ServerList.getServerPost(APP + "req=req_share_wifi&longitude=126.978&latitude=37.5665&device_id=35"
                + "&wifi_nm=%EC%B9%B4%ED%8E%98&wifi_pwd=pass1234&wifi_bssid=" + bssid + extra);
    }

    private static String month(int back) {
        SimpleDateFormat f = new SimpleDateFormat("yyyyMM");
        f.setTimeZone(TimeZone.getTimeZone("Asia/Seoul"));
        // 32L widens back to long, so 32 days in ms (2,764,800,000) does not overflow int's
        // 2,147,483,647. No month has more than 31 days, so month(1) always names an earlier month
        // than month(0).
        return f.format(new Date(System.currentTimeMillis() - back * 32L * 86400000L));
    }

    @Test
    public void shareEarnsPointLogListedByUserTypeAndMonth() throws Exception {
        // Without public_state=ALL the answer is 0, and with it 1. The log below shows that only
        // the second share earned points.
        assertEquals("0", share("&kakao_cd=" + user));
        assertEquals("1", share("&public_state=ALL&kakao_cd=" + user));
        // Exactly one save entry of 100 this month, with no use entries, nothing a month back and
        // nothing for another user code.
        JSONArray saved = data(SHOP + "req=req_point_log&kakao_cd=" + user + "&log_type=save&month_key=" + month(0));
        assertEquals(1, saved.length());
        assertEquals("100", saved.getJSONObject(0).getString("point_change"));
        assertEquals("와이파이 공유", saved.getJSONObject(0).getString("point_history"));
        assertEquals(0, data(SHOP + "req=req_point_log&kakao_cd=" + user + "&log_type=use&month_key=" + month(0)).length());
        assertEquals(0, data(SHOP + "req=req_point_log&kakao_cd=" + user + "&log_type=save&month_key=" + month(1)).length());
        assertEquals(0, data(SHOP + "req=req_point_log&kakao_cd=x" + user + "&log_type=save&month_key=" + month(0)).length());
    }

    private String[] userCode() throws Exception {
        // The one-slot array lets the lambda store the answer. The loop idles the main looper up
        // to 500 × 20 ms, about 10 s, and returns null on timeout.
        String[][] got = new String[1][];
        new RequestKaKaoRecommand(app, arr -> got[0] = arr).execute();
        for (int i = 0; i < 500 && got[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return got[0];
    }

    @Test
    public void userCodeIsMadeOnceAndCarriesPoints() throws Exception {
        // Saves this run's user under pref_str_user_id before the code is requested.
        PrefUtil.save(app, "pref_str_user_id", user);
        String[] first = userCode();
        assertEquals("0", first[1]);
        share("&public_state=ALL&kakao_cd=" + user);
        String[] second = userCode();
        // The same code comes back, now carrying the 100 points from the public share, so the code
        // is made once and kept.
        assertArrayEquals(new String[] {first[0], "100"}, second);
    }

    @Test
    public void sharedWifiIsListedNearItsPointAndItsPasswordFound() throws Exception {
        share("&public_state=ALL&kakao_cd=null");
        // The query point is about 0.002° east and 0.0005° north of the share. The loop searches
        // every returned row, since other shares may lie nearby as well.
        JSONArray near = data(APP + "req=req_wifi_list&lon=126.980&lat=37.5670");
        boolean found = false;
        for (int i = 0; i < near.length(); i++) {
            JSONObject w = near.getJSONObject(i);
            found |= w.getString("wifi_nm").equals("카페") && w.getString("wifi_pwd").equals("pass1234")
                    && Double.parseDouble(w.getString("latitude")) == 37.5665 && w.getInt("idx") > 0;
        }
        assertTrue(near.toString(), found);
        assertEquals(0, data(APP + "req=req_wifi_list&lon=129.0&lat=35.1").length());
        JSONObject pwd = new JSONObject(ServerList.getServerPost(APP + "req=req_wifi_password&wifi_bssid=" + bssid)).getJSONObject("data");
        assertEquals("pass1234", pwd.getString("wifi_pwd"));
        // A leading 0 gives a BSSID nobody shared. Its data object is empty, which
        // WifiPasswordRequest reads as {"", ""}.
        assertEquals(0, new JSONObject(ServerList.getServerPost(APP + "req=req_wifi_password&wifi_bssid=0" + bssid)).getJSONObject("data").length());
    }

    @Test
    public void packetServerAnswersAdOrderAndEchoesOtherRequests() throws Exception {
        // One Request object is reused; only its req parameter changes between the two packets.
        Request request = new Request("main");
        request.params.put("req", "charge_lock_ad_sequence");
        Object order = PTSSession.sendPacket(ServerList.getUrlByServerType("main"), new Packet<>(request)).getData();
        assertArrayEquals(new String[] {"fb_ecpm", "inmobi", "tnk", "fb_balance"}, (String[]) order);
        request.params.put("req", "weather");
        // Any other req comes back as a Map of the params sent, checked here by its req value.
        assertEquals("weather", ((Map<?, ?>) PTSSession.sendPacket(ServerList.getUrlByServerType("main"), new Packet<>(request)).getData()).get("req"));
    }

    @Test
    public void updateInfoCarriesLatestVersionAtField19() {
        // The info is one comma-separated line. Index 19, the twentieth field, must equal
        // AdServers.latestVersionCode, and hasNewerVersion must report it as newer.
        String info = ServiceHelper.fetchString("http://app.example:910/sample/sample_info");
        assertEquals(String.valueOf(AdServers.latestVersionCode), info.split(",")[19]);
        assertTrue(ServiceHelper.hasNewerVersion(app, Integer.parseInt(info.split(",")[19])));
    }

    @Test
    public void tnkJoinIsKeptPerUserAndAppUntilRewarded() throws Exception {
        // Grants phone-state access and sets the device id to the same random user that the pref
        // holds.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(user);
        PrefUtil.save(app, "pref_str_user_id", user);
        TNKManager.AdList.List[] ads = TNKManager.getAdList(app);
        assertEquals(3, ads.length);
        String id = ads[0].app_id;
        // The join query answers S before joining, T after joining, and null once rewarded.
        assertEquals("S", TNKManager.requestJoinQuery(app, id).ret_cd);
        TNKManager.JoinResponse join = TNKManager.requestJoin(app, id);
        assertEquals("market://details?id=" + ads[0].app_pkg, join.mkt_url);
        assertEquals("T", TNKManager.requestJoinQuery(app, id).ret_cd);
        TNKManager.requestReward(app, id);
        JSONArray saved = new JSONArray();
        // The save log is polled up to 200 times, sleeping 20 ms after each empty read (about 4
        // s), since the reward entry may appear later.
        for (int i = 0; i < 200 && saved.length() == 0; i++, Thread.sleep(20)) {
            saved = data(SHOP + "req=req_point_log&kakao_cd=" + user + "&log_type=save&month_key=" + month(0));
        }
        assertEquals(String.valueOf(ads[0].pnt_amt), saved.getJSONObject(0).getString("point_change"));
        assertNull(TNKManager.requestJoinQuery(app, id));
        // The rewarded ad leaves the list, so 2 of the 3 remain.
        assertEquals(2, TNKManager.getAdList(app).length);
    }

    @Test
    public void adPopcornListHasEachCampaignType() {
        AdpopcornManager.AdList.List[] list = AdpopcornManager.getAdList(app);
        // The first four entries carry CampaignType 0, 1, 2 and 3 in that order.
        for (int i = 0; i < 4; i++) assertEquals(String.valueOf(i), list[i].CampaignType);
    }

    @Test
    public void themeListComesFromThemeFolders() throws Exception {
        JSONObject theme = data(APP + "req=req_theme_list").getJSONObject(0);
        // The idx names the folder whose theme.ini, read relative to the working directory, must
        // hold the listed title.
        String ini = new String(Files.readAllBytes(new File("stubs/server/themes/" + theme.getInt("idx") + "/theme.ini").toPath()), "UTF-8");
        assertTrue(ini.contains("title=" + theme.getString("title")));
        // The theme file must be a zip with a theme.ini entry, and the thumbnail must report a
        // positive content length.
        try (ZipInputStream zip = new ZipInputStream(new URL(theme.getString("file_url")).openStream())) {
            boolean hasIni = false;
            for (java.util.zip.ZipEntry e; (e = zip.getNextEntry()) != null; ) hasIni |= e.getName().equals("theme.ini");
            assertTrue(hasIni);
        }
        assertTrue(new URL(theme.getString("thumb_url")).openConnection().getContentLength() > 0);
    }
}
