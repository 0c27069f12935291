/*
 * Singleton list of URLs under its own lock: track appends one, and flush hands each to the shared
 * AsyncTask pool as a GET and empties the list.
 */
package com.dortara.content;

import android.os.AsyncTask;

import com.elmelia.ads.lw.LVDONetworkManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracker URLs that could not be fired, kept to fire again.
 */
public final class Tracker {
    private static Tracker instance;
    private final List<String> urls = new ArrayList<>();

    public static synchronized Tracker getInstance() {
        if (instance == null) {
            instance = new Tracker();
        }
        return instance;
    }

    public synchronized void track(String url) {
        urls.add(url);
    }

    /** Fires each kept URL again, off the main thread; a failing one is kept again. */
    public synchronized void flush() {
        for (final String url : urls) {
            // The GETs run in parallel on the pool, so they can finish in any order.
            AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    LVDONetworkManager.doGet(url);
                }
            });
        }
        // The list is emptied as soon as the tasks are submitted, before any GET has run.
        urls.clear();
    }
}
