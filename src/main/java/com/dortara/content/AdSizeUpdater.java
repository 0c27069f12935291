package com.dortara.content;

import com.elmelia.ads.lw.LVDOAdView;

/**
 * Sizes the interstitial's ad view once its layout changes.
 */
final class AdSizeUpdater {
    final LVDOAdView adView;

    AdSizeUpdater(LVDOAdView adView) {
        this.adView = adView;
    }
}
