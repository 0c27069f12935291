/*
 * Static entry points for background work: start loads ignored error codes, updates the session
 * and schedules two repeating broadcasts, Rec1 hourly and Rec5 every five hours. It also stores
 * the adEnabled flag, posts a delayed EventQueue flush, reports connectivity, and keeps a
 * lock-guarded list of callbacks that flushPendingCallbacks runs once and removes.
 */
package com.dortara.content;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.apputils.Rec1;
import com.apputils.Rec5;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the ad client's background jobs: the hourly Rec1 and five-hourly Rec5 alarms.
 */
public final class AdScheduler {
    private static final List<Runnable> pendingCallbacks = new ArrayList<>();

    public static void start(Context context, boolean force) {
        ErrorReporter.loadIgnoredCodes(context);
        SessionManager.getInstance().updateSession(context);
        scheduleJobs(context, force);
    }

    public static void setAdEnabled(Context context, boolean enabled) {
        context.getSharedPreferences("PERMANENT_CONFIG_PREFS", Context.MODE_PRIVATE).edit().putBoolean("adEnabled", enabled).apply();
    }

    public static void scheduleJobs(Context context, boolean force) {
        scheduleJob(context, Rec1.class, AlarmManager.INTERVAL_HOUR, force);
        scheduleJob(context, Rec5.class, 5 * AlarmManager.INTERVAL_HOUR, force);
    }

    /** An inexact repeating alarm for the receiver, first due one interval from now, unless set. */
    private static void scheduleJob(Context context, Class<?> receiver, long interval, boolean force) {
        Intent intent = new Intent(context, receiver);
        // FLAG_NO_CREATE returns null when no matching PendingIntent exists, so without force an
        // existing one is taken as the alarm being set and its schedule is kept.
        if (!force && PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE) != null) {
            return;
        }
        // FLAG_UPDATE_CURRENT reuses the matching PendingIntent, and setting an alarm for it
        // replaces any earlier alarm, so forcing reschedules instead of adding a second one.
        PendingIntent operation = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // ELAPSED_REALTIME counts from boot and does not wake the device; e.g. Rec5 is first due 5
        // × 3,600,000 = 18,000,000 ms from now, and the system may shift each firing.
        alarms.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + interval, interval, operation);
    }

    /** Flushes the pending events one minute from now. */
    public static void scheduleCleanupJob(Context context) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                EventQueue.getInstance().flushPending();
            }
        }, 60000L);
    }

    /** True while a network is connected. */
    public static boolean checkTrafficLimit(Context context) {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    public static synchronized void addPendingCallback(Runnable callback) {
        pendingCallbacks.add(callback);
    }

    public static void flushPendingCallbacks() {
        List<Runnable> callbacks;
        synchronized (AdScheduler.class) {
            // The list is copied and cleared under the lock and run outside it, so a callback that
            // adds callbacks leaves them for the next flush.
            callbacks = new ArrayList<>(pendingCallbacks);
            pendingCallbacks.clear();
        }
        for (Runnable callback : callbacks) {
            callback.run();
        }
    }
}
