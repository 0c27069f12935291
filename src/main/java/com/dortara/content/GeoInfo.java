/*
 * Plain holder filled from a JSON object with the keys "ip", "country", "lat" and "lon".
 */
package com.dortara.content;

import org.json.JSONObject;

/**
 * Where the device is: IP address, country code and coordinates, and how they were found
 * (mode 0: the device's own location, 1: the ad config).
 */
public final class GeoInfo {
    public String ipAddress;
    public String location;
    public double latitude;
    public double longitude;
    /**
     * Not set by the constructor, so it stays 0 unless assigned later.
     */
    public int mode;

    public GeoInfo(JSONObject json) {
        // A null object is read as empty, so every field takes its default: "" for the strings and
        // 0 for the coordinates.
        JSONObject data = json != null ? json : new JSONObject();
        this.ipAddress = data.optString("ip");
        this.location = data.optString("country");
        this.latitude = data.optDouble("lat", 0);
        this.longitude = data.optDouble("lon", 0);
    }
}
