package com.dortara.content;

import android.content.Context;

/**
 * Whether ads are enabled; AdScheduler.setAdEnabled sets it, and it defaults to true.
 */
public final class AdConfig {
    public static boolean isAdEnabled(Context context) {
        return context.getSharedPreferences("PERMANENT_CONFIG_PREFS", Context.MODE_PRIVATE).getBoolean("adEnabled", true);
    }
}
