/*
 * Builds access point records from a platform scan result or a JSON object and writes them back
 * with toJson; fields that are never set keep the Java defaults null, 0 and false.
 */
package com.almeren.client.android;

import android.net.wifi.ScanResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A WifiEntry holds the data of one Wi-Fi access point and converts it to and
 * from JSON.
 */
class WifiEntry {
    private String ssid;
    private String bssid;
    private int strength;
    private boolean connected;

    /**
     * Copies name, hardware address and signal level; connected is not set here and stays false.
     */
    public static WifiEntry fromScanResult(ScanResult sr){
        WifiEntry entry = new WifiEntry();
        entry.setSsid(sr.SSID);
        entry.setBssid(sr.BSSID); 
        entry.setStrength(sr.level);
        return entry;
    }

    /**
     * Each key is optional, so a missing key leaves its field at the default; for example
     * {"ssid":"x"} gives strength 0 and connected false.
     */
    public static WifiEntry fromJson(JSONObject jObj) {
        WifiEntry entry = new WifiEntry();
        try {
            if (jObj.has("ssid")) {
                entry.setSsid(jObj.getString("ssid"));
            }
            if (jObj.has("bssid")) {
                entry.setBssid(jObj.getString("bssid"));
            }
            if (jObj.has("strength")) {
                entry.setStrength(jObj.getInt("strength"));
            }
            if (jObj.has("connected")) {
                entry.setConnected(jObj.getBoolean("connected"));
            }
        }
        catch (JSONException je) {
            // A value of the wrong type, such as a non-numeric strength, stops reading at that
            // key, and the partly filled entry is returned.
            PlacedLog.e("DomainWifi", "Error converting domain wifi from json", je);
        }
        return entry;
    }

    public String getBssid() {
        return bssid;
    }

    public void setStrength(int strength) {
        this.strength = strength;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public JSONObject toJson() {
        JSONObject jObj = new JSONObject();
        try {
            // A null ssid or bssid removes its key, while strength and connected are always
            // written.
            jObj.put("ssid", ssid);
            jObj.put("bssid", bssid);
            jObj.put("strength", strength);
            jObj.put("connected", connected);
        }
        catch (JSONException jse) {
            PlacedLog.e("DomainWifi", "Error converting domain wifi to json", jse);
        }
        return jObj;
    }

    @Override
    public String toString() {
        // Strength is not part of this text.
        return "{SSID: " + ssid + ", BSSID: " + bssid + ", CONNECTED: " + connected + "}";
    }
}
