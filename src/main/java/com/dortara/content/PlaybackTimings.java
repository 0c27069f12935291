package com.dortara.content;

import org.json.JSONObject;

/**
 * When a VAST ad was requested and when it loaded.
 */
final class PlaybackTimings extends JsonObjectWrapper {
    final long requestTime;
    final long loadTime;

    PlaybackTimings(long requestTime, long loadTime) {
        this.requestTime = requestTime;
        this.loadTime = loadTime;
    }

    @Override
    final JSONObject toJson() {
        return new JSONObject();
    }
}
