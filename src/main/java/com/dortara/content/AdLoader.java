/*
 * Loads one ad for an LVDOAdView over OkHttp: load enqueues a GET, onResponse parses the JSON on
 * the network thread, and the result is posted to the main thread, where the view gets the config,
 * an impression tracker task starts if a trackerUrl exists, and the listener hears onAdLoaded.
 * Every error path, including a bad status or JSON without adHtml, ends in onFailure, which marks
 * the view errored and no longer loading. cancel stops the latest call, and a cancelled call
 * reports nothing.
 */
package com.dortara.content;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.elmelia.ads.lw.LVDOAdConfig;
import com.elmelia.ads.lw.LVDOAdListener;
import com.elmelia.ads.lw.LVDOAdSize;
import com.elmelia.ads.lw.LVDOAdUtil;
import com.elmelia.ads.lw.LVDOAdView;
import com.elmelia.ads.lw.LVDOConstants;
import com.elmelia.ads.lw.LVDOTrackerTask;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Fetches one ad's JSON (isMraid, adHtml, trackerUrl) off the main thread and hands it to the view
 * on the main thread.
 */
public final class AdLoader implements Callback {
    final Activity activity;
    final LVDOAdView view;
    final LVDOAdListener listener;
    final LVDOAdSize size;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Only the most recent call is kept, so cancel reaches just the latest load.
     */
    private Call call;

    public AdLoader(Activity activity, LVDOAdView view, LVDOAdListener listener, LVDOAdSize size) {
        this.activity = activity;
        this.view = view;
        this.listener = listener;
        this.size = size;
    }

    public void load(String url) {
        LVDOAdUtil.log(LVDOAdView.getLogTag(), "Loading ad from " + url);
        this.call = HttpClientFactory.getInstance().newCall(new Request.Builder().url(url).build());
        this.call.enqueue(this);
    }

    public void cancel() {
        if (this.call != null) {
            this.call.cancel();
        }
    }

    @Override
    public final void onResponse(Call call, Response response) {
        // Try-with-resources closes the response on every path, the failure path included.
        try (Response r = response) {
            if (!r.isSuccessful()) {
                throw new IOException("Ad request failed: " + r.code());
            }
            JSONObject json = new JSONObject(r.body().string());
            final LVDOAdConfig config = new LVDOAdConfig();
            config.isMraid = json.optBoolean("isMraid");
            // getString throws when adHtml is missing, which fails the load; isMraid defaults to
            // false and trackerUrl to null.
            config.adHtml = json.getString("adHtml");
            config.trackerUrl = json.optString("trackerUrl", null);
            this.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    LVDOAdView.markFetchComplete(view);
                    view.onAdConfigFetched(config);
                    if (config.trackerUrl != null) {
                        new LVDOTrackerTask(config.trackerUrl, LVDOConstants.TrackerType.IMPRESSION, activity).execute();
                    }
                    if (listener != null) {
                        listener.onAdLoaded();
                    }
                }
            });
        } catch (Exception e) {
            // Wrapping keeps the cause, so status and parse errors are reported like network ones.
            onFailure(call, new IOException(e.getMessage(), e));
        }
    }

    @Override
    public final void onFailure(Call call, final IOException e) {
        // A cancelled call is silent: no error is marked and the listener is not told.
        if (call.isCanceled()) {
            return;
        }
        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                LVDOAdView.markErrorOccurred(view);
                LVDOAdView.clearLoading(view);
                if (listener != null) {
                    listener.onAdFailed("Ad not loaded: " + e.getMessage());
                }
            }
        });
    }
}
