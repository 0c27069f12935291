/*
 * Lazily creates one OkHttpClient and returns that same instance, and cancels a client's calls by
 * request tag.
 */
package com.dortara.content;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.OkHttpClient;

/**
 * The one HTTP client of the ad client.
 */
public final class HttpClientFactory {
    private static OkHttpClient client;

    public static synchronized OkHttpClient getInstance() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }

    /**
     * Cancels the client's queued and running calls whose request carries the tag.
     */
    public static void cancelAll(OkHttpClient client, Object tag) {
        // Queued and running calls are copied into one list first, so the loop does not walk the
        // dispatcher's own lists.
        List<Call> calls = new ArrayList<>(client.dispatcher().queuedCalls());
        calls.addAll(client.dispatcher().runningCalls());
        for (Call call : calls) {
            // The given tag's equals is called, so the tag must not be null.
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }
}
