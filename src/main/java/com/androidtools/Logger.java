/*
 * Wraps android.util.Log under one tag; verbose and debug output is dropped until enableLogging
 * sets a static flag, which nothing resets, while errors are always logged.
 */
package com.androidtools;

import android.util.Log;

/**
 * Log helper over android.util.Log; verbose and debug lines appear only once logging is enabled.
 */
public final class Logger {
    private static final String TAG = "Ads";
    private static boolean enabled;

    public static void enableLogging() {
        enabled = true;
    }

    public static void verbose(String message) {
        if (enabled) {
            Log.v(TAG, message);
        }
    }

    /**
     * Formatting happens only when logging is on, so disabled calls skip String.format.
     */
    public static void verboseFormatted(String format, Object... args) {
        if (enabled) {
            Log.v(TAG, String.format(format, args));
        }
    }

    public static void debug(String message) {
        if (enabled) {
            Log.d(TAG, message);
        }
    }

    public static void error(String message, Throwable throwable) {
        Log.e(TAG, message, throwable);
    }

    public static void errorMessage(String message) {
        Log.e(TAG, message);
    }
}
