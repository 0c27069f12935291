package com.dortara.content;

/**
 * Tracker URLs that could not be fired, kept to fire again.
 */
public final class Tracker {
    private static Tracker instance;

    public static synchronized Tracker getInstance() {
        if (instance == null) {
            instance = new Tracker();
        }
        return instance;
    }

    public void track(String url) {
    }

    public void flush() {
    }
}
