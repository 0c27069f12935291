/*
 * On every scroll of the tree, measures how much of the watched view shows inside the parent and
 * calls the page's resume or pause callback only when that state flips.
 */
package com.dortara.content;

import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebView;

import com.elmelia.ads.lw.LVDOAdView;

/**
 * Sends the resume and pause callbacks as the watched view crosses half visible. The ad plays from
 * the start, so the first callback is a pause.
 */
public final class ScrollVisibilityListener implements ViewTreeObserver.OnScrollChangedListener {
    final LVDOAdView adView;
    final View watched;
    final View parent;
    private boolean visible = true;

    public ScrollVisibilityListener(LVDOAdView adView, View watched, View parent) {
        this.adView = adView;
        this.watched = watched;
        this.parent = parent;
    }

    @Override
    public final void onScrollChanged() {
        WebView webView = LVDOAdView.getAdWebView(this.adView);
        // Strictly above 50 counts as visible, so exactly 50 is hidden; readings 80, 30, 40, 60
        // send a pause at 30 and a resume at 60.
        boolean nowVisible = this.adView.getViewDisplayPercentage(this.watched, this.parent) > 50;
        // With no web view yet the state is left unchanged, so the change is sent once a web view
        // exists.
        if (webView != null && nowVisible != this.visible) {
            this.visible = nowVisible;
            webView.loadUrl(nowVisible ? "javascript:window.iVDOAdObject.resumeCallback()" : "javascript:window.iVDOAdObject.pauseCallback()");
        }
    }
}
