/*
 * Static helpers for the ad client that keep no state: log text for durations and maps, the
 * advertising id read off the main thread, MD5 and hex strings, and device facts such as the app
 * label, network type and carrier name. Only fetchAdvertisingId answers later, through a callback
 * on the main thread.
 */
package com.dortara.content;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.androidtools.Logger;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;

import net.welrora.ads.AdWrapper;

public final class AdUtils {

    /**
     * 900000 gives "15 min 0 s".
     */
    public static String formatDuration(long millis) {
        // Integer division drops leftover ms: 61500 gives 61 s, so "1 min 1 s".
        long seconds = millis / 1000;
        return (seconds / 60) + " min " + (seconds % 60) + " s";
    }

    /**
     * "k=v, k=v" in the map's order; a null map gives "".
     */
    public static String describe(Map map) {
        StringBuilder result = new StringBuilder();
        if (map != null) {
            for (Object entry : map.entrySet()) {
                Map.Entry e = (Map.Entry) entry;
                // The separator goes before every entry but the first, so two entries give "a=1,
                // b=2" with no trailing comma; a null key or value prints as "null".
                if (result.length() > 0) {
                    result.append(", ");
                }
                result.append(e.getKey()).append('=').append(e.getValue());
            }
        }
        return result.toString();
    }

    /**
     * Reads the advertising id info on a worker thread and hands it, or null on failure, to the
     * callback on the main thread.
     */
    static void fetchAdvertisingId(final Context context, final AdIdListener callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                AdvertisingIdClient.Info info = null;
                try {
                    // getAdvertisingIdInfo blocks and must not run on the main thread, hence the
                    // new thread.
                    info = AdvertisingIdClient.getAdvertisingIdInfo(context);
                } catch (Exception e) {
                    Logger.error("Advertising id failed", e);
                }
                final AdvertisingIdClient.Info result = info;
                AdWrapper.postOnMain(new Runnable() {
                    @Override
                    public void run() {
                        callback.onAdIdReceived(result);
                    }
                });
            }
        }).start();
    }

    static String md5Of(String text) {
        if (text == null) {
            return null;
        }
        try {
            // Hex of the MD5 digest of the UTF-8 bytes, always 32 lower-case characters; any
            // exception gives null.
            return toHex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return null;
        }
    }

    static String toHex(String text) {
        // Hex of the text's own UTF-8 bytes, not of a digest: "A" gives "41".
        return text == null ? null : toHex(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String toHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            // %02x pads to two digits and prints a negative byte as unsigned, so -1 becomes "ff"
            // and 10 becomes "0a".
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    static String getAppName(Context context) {
        return context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
    }

    /**
     * "wifi", "carrier" for a mobile network, else "unknown".
     */
    static String getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // A network that is not connected, or of a type other than wifi or mobile, gives
        // "unknown", as does a missing service.
        if (info != null && info.isConnected()) {
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return "wifi";
            }
            if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                return "carrier";
            }
        }
        return "unknown";
    }

    static String getCarrierName(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String name = manager == null ? null : manager.getNetworkOperatorName();
        // A missing service or a null name gives "" rather than null.
        return name == null ? "" : name;
    }
}
