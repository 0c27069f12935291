/*
 * Reacts to every layout change of the ad view by posting a DispatchRunnable that carries this
 * updater, so the follow-up work runs after the current layout pass on the view's thread.
 */
package com.dortara.content;

import android.view.View;

import com.elmelia.ads.lw.LVDOAdView;

/**
 * Sizes the interstitial's ad view once its layout changes.
 */
final class AdSizeUpdater implements View.OnLayoutChangeListener {
    final LVDOAdView adView;

    AdSizeUpdater(LVDOAdView adView) {
        this.adView = adView;
    }

    @Override
    public final void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        this.adView.post(new DispatchRunnable(this));
    }
}
