/*
 * On attach, makes the ad view its own watched view and its own view listener; detach does
 * nothing.
 */
package com.dortara.content;

import android.view.View;

import com.elmelia.ads.lw.LVDOAdView;

/**
 * Once the ad view is attached, it watches its own visibility.
 */
public class AdViewAttachListener implements View.OnAttachStateChangeListener {
    final LVDOAdView view;

    public AdViewAttachListener(LVDOAdView view) {
        this.view = view;
    }

    @Override
    public final void onViewAttachedToWindow(View v) {
        // The watched view is set before the listener is attached.
        LVDOAdView.setWatchedView(this.view, this.view);
        this.view.setViewListener(this.view);
    }

    @Override
    public final void onViewDetachedFromWindow(View v) {
    }
}
