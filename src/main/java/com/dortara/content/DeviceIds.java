/*
 * Reads two values from the "PERMANENT_CONFIG_PREFS" preferences file, afresh on every call.
 */
package com.dortara.content;

import android.content.Context;

/**
 * The advertising id and do-not-track flag, as AdIdCallback stores them.
 */
final class DeviceIds {
    static String getAdvertisingId(Context context) {
        // null until an id has been stored under "adid".
        return context.getSharedPreferences("PERMANENT_CONFIG_PREFS", Context.MODE_PRIVATE).getString("adid", null);
    }

    static boolean isLimitAdTrackingEnabled(Context context) {
        // false until a flag has been stored under "dnt".
        return context.getSharedPreferences("PERMANENT_CONFIG_PREFS", Context.MODE_PRIVATE).getBoolean("dnt", false);
    }
}
