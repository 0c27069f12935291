/*
 * Closes the given ad view when its page calls window.close(), first marking the view's ad as
 * closed and then calling the static close.
 */
package com.dortara.content;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.elmelia.ads.lw.LVDOAdView;

/**
 * The ad page's window.close() closes the ad.
 */
public final class AdChromeClient extends WebChromeClient {
    final LVDOAdView view;

    public AdChromeClient(LVDOAdView view) {
        this.view = view;
    }

    @Override
    public final void onCloseWindow(WebView window) {
        LVDOAdView.markAdClosed(this.view);
        LVDOAdView.close();
    }
}
