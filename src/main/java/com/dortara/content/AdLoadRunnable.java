package com.dortara.content;

import com.elmelia.ads.lw.LVDOAdRequest;
import com.elmelia.ads.lw.LVDOAdView;

/**
 * Fetches the ad unit's settings off the main thread, then messages the handler.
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
    }
}
