// Stand-in for the app's backend at http://203.0.113.10:705 (part of StandInServer): point logs and
// user codes (/shop/listener), shared Wi-Fi and the theme list (/app_shop/applistener), the packet
// server (/pts/) and the theme files (/theme/). Everything it answers comes from what it was sent,
// kept in memory, and from the theme folders under stubs/server/themes/ (or -Dstandin.themes).
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.telredex.packet.pts.Packet;
import com.telredex.packet.pts.Request;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Backend {
    static final String HOST = "http://203.0.113.10:705";
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private final Random random = new Random();
    private final List<Map<String, Object>> wifis = new ArrayList<>();
    private final List<String[]> logs = new ArrayList<>(); // user, type, month, change, history
    private final Map<String, String> userCodes = new HashMap<>();

    private static boolean given(String s) {
        return s != null && !s.isEmpty() && !s.equals("null");
    }

    /** Adds a point log entry for the user, dated now (Korean time). */
    synchronized void addLog(String user, String type, int change, String history) {
        SimpleDateFormat month = new SimpleDateFormat("yyyyMM");
        month.setTimeZone(TimeZone.getTimeZone("Asia/Seoul"));
        logs.add(new String[] {user, type, month.format(new Date()), String.valueOf(change), history});
    }

    synchronized StandInServer.Res shop(Map<String, String> q) {
        String user = q.get("kakao_cd");
        if ("req_point_log".equals(q.get("req"))) {
            List<Map<String, String>> rows = new ArrayList<>();
            for (String[] log : logs) {
                if (log[0].equals(user) && log[1].equals(q.get("log_type")) && log[2].equals(q.get("month_key"))) {
                    Map<String, String> row = new LinkedHashMap<>();
                    row.put("point_change", log[3]);
                    row.put("point_history", log[4]);
                    rows.add(0, row);
                }
            }
            return data(rows);
        }
        if ("req_usercode_generate".equals(q.get("req"))) {
            Map<String, String> d = new LinkedHashMap<>();
            if (given(user)) {
                String code = userCodes.get(user);
                while (code == null) {
                    String c = String.valueOf(10000000 + random.nextInt(90000000));
                    if (!userCodes.containsValue(c)) code = c;
                }
                userCodes.put(user, code);
                int point = 0;
                for (String[] log : logs) {
                    if (log[0].equals(user)) point += (log[1].equals("save") ? 1 : -1) * Integer.parseInt(log[3]);
                }
                d.put("user_cdnum", code);
                d.put("point", String.valueOf(point));
            }
            return data(d);
        }
        return StandInServer.Res.notFound();
    }

    synchronized StandInServer.Res app(Map<String, String> q) throws Exception {
        String req = q.get("req");
        if ("req_share_wifi".equals(req)) {
            for (String k : new String[] {"longitude", "latitude", "device_id", "wifi_nm", "wifi_pwd", "wifi_bssid", "public_state", "kakao_cd"}) {
                if (q.get(k) == null) return StandInServer.Res.text("0");
            }
            double lon, lat;
            try {
                lon = Double.parseDouble(q.get("longitude"));
                lat = Double.parseDouble(q.get("latitude"));
            } catch (NumberFormatException e) {
                return StandInServer.Res.text("0");
            }
            if (!given(q.get("wifi_nm")) || !given(q.get("wifi_bssid"))) return StandInServer.Res.text("0");
            Map<String, Object> wifi = wifiByBssid(q.get("wifi_bssid"));
            if (wifi == null) {
                wifi = new LinkedHashMap<>();
                wifi.put("idx", wifis.size() + 1);
                wifis.add(wifi);
            }
            wifi.put("wifi_nm", q.get("wifi_nm"));
            wifi.put("latitude", String.valueOf(lat));
            wifi.put("longitude", String.valueOf(lon));
            wifi.put("wifi_pwd", q.get("wifi_pwd"));
            wifi.put("bssid", q.get("wifi_bssid"));
            if (given(q.get("kakao_cd"))) addLog(q.get("kakao_cd"), "save", 100, "와이파이 공유");
            return StandInServer.Res.text("1");
        }
        if ("req_wifi_list".equals(req)) {
            double lon = Double.parseDouble(q.get("lon")), lat = Double.parseDouble(q.get("lat"));
            List<Map<String, Object>> near = new ArrayList<>();
            for (Map<String, Object> w : wifis) {
                if (metres(lat, lon, Double.parseDouble((String) w.get("latitude")), Double.parseDouble((String) w.get("longitude"))) <= 1000) {
                    Map<String, Object> row = new LinkedHashMap<>(w);
                    row.remove("bssid");
                    near.add(row);
                }
            }
            return data(near);
        }
        if ("req_wifi_password".equals(req)) {
            Map<String, Object> w = wifiByBssid(q.get("wifi_bssid"));
            Map<String, Object> d = new LinkedHashMap<>();
            if (w != null) {
                d.put("wifi_nm", w.get("wifi_nm"));
                d.put("wifi_pwd", w.get("wifi_pwd"));
            }
            return data(d);
        }
        if ("req_theme_list".equals(req)) {
            List<Map<String, Object>> list = new ArrayList<>();
            for (File dir : themeDirs()) {
                File ini = new File(dir, "theme.ini");
                String title = dir.getName();
                if (ini.isFile()) {
                    for (String line : Files.readAllLines(ini.toPath(), StandardCharsets.UTF_8)) {
                        if (line.trim().startsWith("title=")) title = line.trim().substring(6).trim();
                    }
                }
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("idx", Integer.parseInt(dir.getName()));
                row.put("title", title);
                row.put("thumb_url", HOST + "/theme/" + dir.getName() + "/thumb.png");
                row.put("modify_date", (ini.isFile() ? ini : dir).lastModified());
                row.put("file_url", HOST + "/theme/" + dir.getName() + ".zip");
                list.add(row);
            }
            return data(list);
        }
        return StandInServer.Res.notFound();
    }

    private Map<String, Object> wifiByBssid(String bssid) {
        for (Map<String, Object> w : wifis) {
            if (((String) w.get("bssid")).equalsIgnoreCase(String.valueOf(bssid))) return w;
        }
        return null;
    }

    private static double metres(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    private StandInServer.Res data(Object d) {
        return StandInServer.Res.json(GSON.toJson(Collections.singletonMap("data", d)));
    }

    /** Packet server: the ad order for charge_lock_ad_sequence, else the request's params. */
    StandInServer.Res packet(byte[] body) throws Exception {
        Object data;
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(body))) {
            data = ((Packet<?>) in.readObject()).getData();
        }
        Object reply = data;
        if (data instanceof Request) {
            Map<String, String> params = ((Request) data).params;
            reply = "charge_lock_ad_sequence".equals(params.get("req"))
                    ? new String[] {"fb_ecpm", "inmobi", "tnk", "fb_balance"}
                    : new HashMap<>(params);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ObjectOutputStream o = new ObjectOutputStream(out)) {
            o.writeObject(new Packet<Object>(reply));
        }
        return new StandInServer.Res(200, "application/x-java-serialized-object", out.toByteArray());
    }

    private static File themesRoot() {
        return new File(System.getProperty("standin.themes", "stubs/server/themes"));
    }

    private static List<File> themeDirs() {
        List<File> dirs = new ArrayList<>();
        File[] all = themesRoot().listFiles();
        for (File f : all == null ? new File[0] : all) {
            if (f.isDirectory() && f.getName().matches("\\d+")) dirs.add(f);
        }
        dirs.sort((a, b) -> Integer.parseInt(a.getName()) - Integer.parseInt(b.getName()));
        return dirs;
    }

    /** /theme/N.zip (the folder's files) or /theme/N/<file>. */
    StandInServer.Res themeFile(String rest) throws Exception {
        if (rest.matches("\\d+\\.zip")) {
            File dir = new File(themesRoot(), rest.substring(0, rest.length() - 4));
            if (!dir.isDirectory()) return StandInServer.Res.notFound();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                File[] files = dir.listFiles();
                Arrays.sort(files);
                for (File f : files) {
                    if (!f.isFile()) continue;
                    zip.putNextEntry(new ZipEntry(f.getName()));
                    zip.write(Files.readAllBytes(f.toPath()));
                    zip.closeEntry();
                }
            }
            return new StandInServer.Res(200, "application/zip", out.toByteArray());
        }
        String[] parts = rest.split("/");
        if (parts.length != 2 || !parts[0].matches("\\d+") || parts[1].startsWith(".")) return StandInServer.Res.notFound();
        File f = new File(new File(themesRoot(), parts[0]), parts[1]);
        if (!f.isFile()) return StandInServer.Res.notFound();
        String n = f.getName().toLowerCase();
        String type = n.endsWith(".png") ? "image/png" : n.endsWith(".jpg") || n.endsWith(".jpeg") ? "image/jpeg"
                : n.endsWith(".ini") || n.endsWith(".txt") ? "text/plain; charset=utf-8" : "application/octet-stream";
        return new StandInServer.Res(200, type, Files.readAllBytes(f.toPath()));
    }
}
