package com.dortara.content;

import android.view.View;
import android.view.ViewTreeObserver;

import com.elmelia.ads.lw.LVDOAdView;

/**
 * Sends the resume and pause callbacks as the watched view crosses half visible.
 */
public final class ScrollVisibilityListener implements ViewTreeObserver.OnScrollChangedListener {
    final LVDOAdView adView;
    final View watched;
    final View parent;

    public ScrollVisibilityListener(LVDOAdView adView, View watched, View parent) {
        this.adView = adView;
        this.watched = watched;
        this.parent = parent;
    }

    @Override
    public final void onScrollChanged() {
    }
}
