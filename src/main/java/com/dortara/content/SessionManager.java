/*
 * Singleton keeping the session id and its last update time in "PERMANENT_CONFIG_PREFS";
 * updateSession creates or extends the session and getSessionId only reads it.
 */
package com.dortara.content;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The session id that events carry. A session ends after 30 minutes without an update.
 */
public final class SessionManager {
    private static final long SESSION_TIMEOUT = 30 * 60 * 1000L;
    private static SessionManager instance;

    public static synchronized SessionManager getInstance() {
        if (instance == null) {
            instance = new SessionManager();
        }
        return instance;
    }

    public synchronized void updateSession(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("PERMANENT_CONFIG_PREFS", Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        String sessionId = prefs.getString("session", null);
        // More than 1,800,000 ms since the last update, or no id yet, starts a new one; exactly 30
        // minutes keeps the old id.
        if (sessionId == null || now - prefs.getLong("sessionTime", 0L) > SESSION_TIMEOUT) {
            sessionId = UUID.randomUUID().toString();
        }
        // The time is stored on every call, so each update pushes the timeout out again; apply
        // writes in the background but the new values read back at once.
        prefs.edit().putString("session", sessionId).putLong("sessionTime", now).apply();
    }

    synchronized String getSessionId(Context context) {
        // null before the first updateSession.
        return context.getSharedPreferences("PERMANENT_CONFIG_PREFS", Context.MODE_PRIVATE).getString("session", null);
    }
}
