package com.dortara.content;

import android.content.Context;

/**
 * The session id that events carry.
 */
public final class SessionManager {
    private static SessionManager instance;

    public static synchronized SessionManager getInstance() {
        if (instance == null) {
            instance = new SessionManager();
        }
        return instance;
    }

    public void updateSession(Context context) {
    }
}
