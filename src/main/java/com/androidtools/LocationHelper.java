/*
 * Keeps one process-wide GeoInfo, loaded from the LOCATION_PREFS preferences when the singleton is
 * first built. requestLocation overwrites its coordinates with the newest last-known fix from any
 * enabled provider, and mergeLocationData folds in fields from another GeoInfo; both change the
 * object under its own lock. Only requestLocation calls saveLocationData itself, so merged data
 * reaches preferences only when a caller saves.
 */
package com.androidtools;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.dortara.content.GeoInfo;

/**
 * The process's location data: the device's last known location, merged with what the ad config
 * says, kept in preferences.
 */
public final class LocationHelper {
    private static final String PREFS = "LOCATION_PREFS";
    private static LocationHelper instance;
    private final Context context;
    private final GeoInfo data;

    private LocationHelper(Context context) {
        // Keeping the application context means the singleton holds no reference to whatever
        // activity or service first called getInstance.
        this.context = context.getApplicationContext();
        this.data = loadLocationData(this.context);
    }

    /**
     * Only the first call's context is used; later calls get the same instance whatever context
     * they pass.
     */
    public static synchronized LocationHelper getInstance(Context context) {
        if (instance == null) {
            instance = new LocationHelper(context);
        }
        return instance;
    }

    /**
     * Reads the last known location when the permission is granted, saves it, then runs the
     * callback, if any, on the main thread.
     */
    public void requestLocation(Runnable callback) {
        if (context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Location last = null;
            // Among enabled providers the fix with the largest timestamp wins, e.g. a fix at time
            // 2000 beats one at 1000; providers with no fix are skipped.
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (last == null || location.getTime() > last.getTime())) {
                    last = location;
                }
            }
            if (last != null) {
                synchronized (data) {
                    data.latitude = last.getLatitude();
                    data.longitude = last.getLongitude();
                    // Device coordinates set mode 0, replacing any mode merged in earlier.
                    data.mode = 0;
                }
                saveLocationData(context);
            }
        }
        // The callback is posted even without permission or a fix, so it always runs, but never
        // synchronously inside this call.
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(callback);
        }
    }

    /**
     * Copies the given non-empty fields and the mode into the stored data.
     */
    public void mergeLocationData(GeoInfo info) {
        synchronized (data) {
            if (info.ipAddress != null && !info.ipAddress.isEmpty()) {
                data.ipAddress = info.ipAddress;
            }
            if (info.location != null && !info.location.isEmpty()) {
                data.location = info.location;
            }
            // Coordinates are taken only as a pair and only when at least one is nonzero, so (0,
            // 0) counts as no location and keeps the stored pair; the mode is copied
            // unconditionally.
            if (info.latitude != 0 || info.longitude != 0) {
                data.latitude = info.latitude;
                data.longitude = info.longitude;
            }
            data.mode = info.mode;
        }
    }

    /**
     * The doubles are narrowed to float to fit preferences, so reloaded coordinates lose
     * precision; apply() writes to disk asynchronously.
     */
    public void saveLocationData(Context context) {
        synchronized (data) {
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                    .putString("ip", data.ipAddress)
                    .putString("country", data.location)
                    .putFloat("lat", (float) data.latitude)
                    .putFloat("lon", (float) data.longitude)
                    .putInt("mode", data.mode)
                    .apply();
        }
    }

    /**
     * Missing keys yield empty strings, (0, 0) coordinates and mode 0.
     */
    public GeoInfo loadLocationData(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        GeoInfo info = new GeoInfo(null);
        info.ipAddress = prefs.getString("ip", "");
        info.location = prefs.getString("country", "");
        info.latitude = prefs.getFloat("lat", 0);
        info.longitude = prefs.getFloat("lon", 0);
        info.mode = prefs.getInt("mode", 0);
        return info;
    }
}
