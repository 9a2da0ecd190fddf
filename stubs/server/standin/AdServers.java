// Stand-in for the ad and update servers (part of StandInServer): the TNK offerwall
// (http://ads.example:202/adwall), the AdPopcorn list (http://ads.example:202/adpopcorn), solid
// placeholder images (/img/<name>.png), the HTTPS banner-ad server (https://ads.example/0/touch/...)
// and the update info (http://app.example:910/sample/sample_info). A few fixed ads; TNK joins and
// rewards are kept per user and app, and a reward earns a point log when the join named a user.
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AdServers {
    /** versionCode that sample_info reports as the latest. */
    public static volatile int latestVersionCode = 2;

    private final Backend backend;
    // "user|app" -> the join's md_user_nm, and the set of rewarded ones
    private final Map<String, String> joins = new HashMap<>();
    private final Map<String, Boolean> rewarded = new HashMap<>();
    private final List<Map<String, Object>> tnkAds = new ArrayList<>();

    AdServers(Backend backend) {
        this.backend = backend;
        tnkAds.add(tnk("tnk1001", "샘플 게임", "0", "com.example.tnk.game", 50, "설치 후 실행하면 적립"));
        tnkAds.add(tnk("tnk1002", "샘플 쇼핑", "1", "com.example.tnk.shop", 30, "실행 후 회원가입하면 적립"));
        tnkAds.add(tnk("tnk1003", "샘플 이벤트", "2", "com.example.tnk.event", 10, "이벤트 페이지 참여 시 적립"));
    }

    private static Map<String, Object> tnk(String id, String name, String actn, String pkg, int point, String desc) {
        Map<String, Object> ad = new LinkedHashMap<>();
        ad.put("app_nm", name);
        ad.put("app_id", id);
        ad.put("app_rate", "4.5");
        ad.put("actn_id", actn);
        ad.put("app_pkg", pkg);
        ad.put("os_type", "A");
        ad.put("free_yn", "Y");
        ad.put("pnt_unit", "포인트");
        ad.put("bid_amt", point * 2);
        ad.put("pnt_amt", point);
        ad.put("corp_desc", desc);
        return ad;
    }

    private Map<String, Object> tnkAd(String id) {
        for (Map<String, Object> ad : tnkAds) {
            if (ad.get("app_id").equals(id)) return ad;
        }
        return null;
    }

    private static StandInServer.Res json(Map<String, Object> m) {
        return StandInServer.Res.json(Backend.GSON.toJson(m));
    }

    synchronized StandInServer.Res adwall(Map<String, String> q) {
        String req = q.get("req"), key = q.get("user_id") + "|" + q.get("app_id");
        Map<String, Object> r = new LinkedHashMap<>();
        if ("ad_list".equals(req)) {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> ad : tnkAds) {
                if (!rewarded.containsKey(q.get("user_id") + "|" + ad.get("app_id"))) list.add(ad);
            }
            r.put("ret_cd", "S");
            r.put("list", list);
            return json(r);
        }
        if ("requestImage".equals(req)) return StandInServer.Res.png(imageFor("tnk_" + q.get("app_id")));
        Map<String, Object> ad = tnkAd(q.get("app_id"));
        // S: first join, T: joined before and not yet rewarded, R: already rewarded, N: no such ad
        String code = ad == null ? "N" : rewarded.containsKey(key) ? "R" : joins.containsKey(key) ? "T" : "S";
        if ("queryJoin".equals(req)) {
            r.put("ret_cd", code);
            if (ad != null) {
                r.put("actn_desc", ad.get("corp_desc"));
                r.put("app_desc", ad.get("app_nm") + " 참여하고 " + ad.get("pnt_amt") + "포인트 받기");
                r.put("actn_id", ad.get("actn_id"));
            }
            return json(r);
        }
        if ("requestJoin".equals(req)) {
            r.put("ret_cd", code);
            if (code.equals("S") || code.equals("T")) {
                joins.put(key, q.get("md_user_nm"));
                r.put("mkt_url", "market://details?id=" + ad.get("app_pkg"));
                r.put("mkt_id", ad.get("app_pkg"));
            }
            return json(r);
        }
        if ("requestReward".equals(req)) {
            boolean ok = code.equals("T");
            r.put("ret_cd", ok ? "S" : code.equals("R") ? "R" : "N");
            if (ok) {
                rewarded.put(key, true);
                String user = joins.get(key);
                if (user != null && !user.isEmpty() && !user.equals("null") && !user.equals("none_login")) {
                    backend.addLog(user, "save", (Integer) ad.get("pnt_amt"), ad.get("app_nm") + " 참여");
                }
            }
            return json(r);
        }
        return StandInServer.Res.notFound();
    }

    StandInServer.Res adpopcorn(Map<String, String> q) {
        if (!"ad_list".equals(q.get("req"))) return StandInServer.Res.notFound();
        String[][] ads = {
            {"0", "팝콘 설치형", "앱 설치 후 실행하면 적립", "40", "com.example.ap.install"},
            {"1", "팝콘 실행형", "앱 실행 후 튜토리얼 완료 시 적립", "20", "com.example.ap.run"},
            {"2", "팝콘 참여형", "이벤트 페이지에서 참여하면 적립", "10", "com.example.ap.event"},
            {"3", "팝콘 클릭형", "광고 페이지를 보면 적립", "5", "com.example.ap.click"}};
        List<Map<String, Object>> list = new ArrayList<>();
        for (String[] a : ads) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("ListIcon", "http://ads.example:202/img/adpopcorn" + a[0] + ".png");
            m.put("CampaignType", a[0]);
            m.put("Title", a[1]);
            m.put("CampaignDescription", a[2]);
            m.put("RewardQuantity", a[3]);
            m.put("RewardUnit", "포인트");
            m.put("PackageName", a[4]);
            m.put("RedirectURL", a[0].equals("0") || a[0].equals("1")
                    ? "market://details?id=" + a[4] : "http://ads.example:202/landing/adpopcorn" + a[0]);
            list.add(m);
        }
        return json(Collections.singletonMap("list", list));
    }

    /** Banner-ad JSON for a placement: "nofill" has no ad, "wide" is wider than any screen. */
    StandInServer.Res banner(String placement) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("result", !placement.equals("nofill"));
        if (!placement.equals("nofill")) {
            r.put("image_url", "https://ads.example/img/banner.png");
            r.put("image_content_type", "image/png");
            r.put("width", placement.equals("wide") ? 4000 : 320);
            r.put("height", 50);
            r.put("click_url", "https://ads.example/click/" + placement);
            r.put("view_url", "https://ads.example/view/" + placement);
            r.put("rotation_window", 60);
        }
        return json(r);
    }

    /** Comma list whose field 19 is the latest versionCode. */
    StandInServer.Res sampleInfo() {
        StringBuilder s = new StringBuilder("sample");
        for (int i = 1; i < 19; i++) s.append(",").append(i);
        return StandInServer.Res.text(s.append(",").append(latestVersionCode).append(",end").toString());
    }

    /** A solid PNG for a name (banner*: 320x50, else 64x64), its colour taken from the name. */
    static byte[] imageFor(String name) {
        int hue = name.hashCode();
        int rgb = 0x404040 | (hue & 0xBFBFBF);
        return name.startsWith("banner") ? StandInServer.png(320, 50, rgb) : StandInServer.png(64, 64, rgb);
    }
}
