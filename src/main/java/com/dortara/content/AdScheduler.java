package com.dortara.content;

import android.content.Context;

/**
 * Starts the ad client's background jobs.
 */
public final class AdScheduler {
    public static void start(Context context, boolean force) {
    }

    public static void setAdEnabled(Context context, boolean enabled) {
    }

    public static void scheduleJobs(Context context, boolean force) {
    }

    public static void scheduleCleanupJob(Context context) {
    }

    public static boolean checkTrafficLimit(Context context) {
        return true;
    }

    public static void addPendingCallback(Runnable callback) {
    }

    public static void flushPendingCallbacks() {
    }
}
