package com.dortara.content;

import android.app.Activity;

import com.elmelia.ads.lw.LVDOAdView;

/**
 * Shows the current interstitial ad view full screen.
 */
public final class AdVideoActivity extends Activity {
    static void handleAdSize(LVDOAdView adView) {
    }
}
