/*
 * Reacts to the MRAID view being ready by calling LVDOAdWebViewClient.showAd on the stored ad
 * view, the same call AdVideoActivity.handleAdSize makes.
 */
package com.dortara.content;

import com.elmelia.ads.lw.LVDOAdView;
import com.elmelia.ads.lw.LVDOAdWebViewClient;
import com.elmelia.ads.lw.mraid.LVDOMraidView;

/**
 * An MRAID ad is ready: it shows like a finished page.
 */
public final class MraidReadyListener implements LVDOMraidView.OnReadyListener {
    final LVDOAdView view;

    public MraidReadyListener(LVDOAdView view) {
        this.view = view;
    }

    @Override
    public final void onReady(LVDOMraidView mraidView) {
        LVDOAdWebViewClient.showAd(this.view);
    }
}
