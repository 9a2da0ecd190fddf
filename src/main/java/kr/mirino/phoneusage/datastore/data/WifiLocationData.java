/*
 * A plain bean for one network entry: its name, its position as latitude and longitude, its
 * password, and idx, which is set through its setter. Fields stay null or 0 until their setters
 * run.
 */
package kr.mirino.phoneusage.datastore.data;

/** A shared network near a map position (req_wifi_list row). */
public class WifiLocationData {
    private String wifiName;
    private int idx;
    private double lat;
    private double lon;
    private String wifiPassword;

    public String getWifiName() { return wifiName; }
    public void setWifiName(String wifiName) { this.wifiName = wifiName; }
    public void setIdx(int idx) { this.idx = idx; }
    public double getLat() { return lat; }
    public void setLat(double lat) { this.lat = lat; }
    public double getLon() { return lon; }
    public void setLon(double lon) { this.lon = lon; }
    public String getWifiPassword() { return wifiPassword; }
    public void setWifiPassword(String wifiPassword) { this.wifiPassword = wifiPassword; }
}
