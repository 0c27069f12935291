/*
 * Blocking settings fetch for one ad view, for a worker thread since execute() blocks: it requests
 * the settings URL with the view's ad unit id, feeds a successful body to LVDOAppResolverData and
 * messages the AdRequestHandler with what 1 and the request. Any failure, from network, status or
 * parsing, becomes a what 0 message carrying the exception's message.
 */
package com.dortara.content;

import android.os.Message;

import com.elmelia.ads.lw.LVDOAdRequest;
import com.elmelia.ads.lw.LVDOAdUtil;
import com.elmelia.ads.lw.LVDOAdView;
import com.elmelia.ads.lw.LVDOAppResolverData;

import okhttp3.Request;
import okhttp3.Response;

import sports.balls.crash.R;

/**
 * Fetches the ad unit's settings off the main thread, then messages the handler: what 1 with the
 * request when they are in, 0 with the error otherwise.
 */
public final class AdLoadRunnable implements Runnable {
    final LVDOAdView view;
    final LVDOAdRequest request;
    final AdRequestHandler handler;

    public AdLoadRunnable(LVDOAdView view, LVDOAdRequest request, AdRequestHandler handler) {
        this.view = view;
        this.request = request;
        this.handler = handler;
    }

    @Override
    public final void run() {
        Message message;
        String url = LVDOAdUtil.context.getString(R.string.elmelia_settings_url) + "?adUnitId=" + LVDOAdView.getAdUnitId(this.view);
        try (Response response = HttpClientFactory.getInstance().newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful()) {
                throw new Exception("Settings request failed: " + response.code());
            }
            LVDOAppResolverData.initialize(response.body().byteStream());
            message = this.handler.obtainMessage(1, this.request);
        } catch (Exception e) {
            LVDOAdUtil.log(LVDOAdView.getLogTag(), "Settings not loaded: " + e);
            // String.valueOf turns a null exception message into the text "null", so the handler's
            // cast always gets a String.
            message = this.handler.obtainMessage(0, String.valueOf(e.getMessage()));
        }
        this.handler.sendMessage(message);
    }
}
