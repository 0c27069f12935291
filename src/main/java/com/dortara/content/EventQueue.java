package com.dortara.content;

import android.content.Context;

/**
 * Queue of events for the event server.
 */
public final class EventQueue {
    private static EventQueue instance;

    public static synchronized EventQueue getInstance() {
        if (instance == null) {
            instance = new EventQueue();
        }
        return instance;
    }

    public void addEvent(int type, String code, String message, String stack, long time, JsonObjectWrapper payload, Context context) {
    }

    public void flushPending() {
    }
}
