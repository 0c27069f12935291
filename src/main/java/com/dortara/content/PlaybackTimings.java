/*
 * Event payload with two timestamps, written as requestTime and loadTime when the event is turned
 * into JSON.
 */
package com.dortara.content;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * When a VAST ad was requested and when it loaded, in ms since the epoch.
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
        JSONObject json = new JSONObject();
        try {
            json.put("requestTime", this.requestTime);
            json.put("loadTime", this.loadTime);
        } catch (JSONException e) {
            // A JSONException is reported with errorCode261 and the object is still returned,
            // possibly without loadTime.
            ErrorReporter.reportError(ErrorReporter.errorCode261, e.getMessage(), e);
        }
        return json;
    }
}
