package com.dortara.content;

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
        for (Call call : client.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : client.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }
}
