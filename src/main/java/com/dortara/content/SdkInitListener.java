/*
 * Handles the end of one ad network's initialization during a load: it moves the ad from the
 * manager's active set to its candidate list and decides when to report a request result. In
 * sequential mode each successful ad is reported at once under its network name. In parallel mode
 * a single result is sent only once no ads remain active. A failure reports the overall outcome
 * when none remain active, or, in sequential mode with no load in progress, starts the next ad.
 */
package com.dortara.content;

import android.content.Context;

import com.androidtools.Logger;

import net.welrora.ads.AdWrapper;
import net.welrora.ads.AdsManager;

public final class SdkInitListener implements SdkInitCallback {
    final AdsManager adManager;
    final AdWrapper ad;
    final Context context;

    public SdkInitListener(AdsManager adManager, AdWrapper ad, Context context) {
        this.adManager = adManager;
        this.ad = ad;
        this.context = context;
    }

    public final void onInitCompleted(boolean success) {
        Logger.verboseFormatted("On init completed %s, result: %s", this.ad.network, success);
        // The result of remove gates everything: if the ad was no longer in activeAds, the
        // callback does nothing, so a second completion for the same ad is ignored.
        if (this.adManager.activeAds.remove(this.ad)) {
            if (success) {
                Logger.verboseFormatted("%s ad ready. Adding to ready list.", this.ad.network);
                this.adManager.candidates.add(this.ad);
                if (this.adManager.sequential) {
                    Logger.verbose("Ad ready.");
                    if (this.adManager.loadListener != null) {
                        this.adManager.loadListener.onAdRequestResult(200, this.ad.network);
                    }
                    this.adManager.loadListeners.onAdRequestResult(200, this.ad.network);
                } else if (this.adManager.activeAds.size() == 0) {
                    Logger.verbose("All ads ready.");
                    if (this.adManager.loadListener != null) {
                        this.adManager.loadListener.onAdRequestResult(200, "");
                    }
                    this.adManager.loadListeners.onAdRequestResult(200, "");
                }
            } else if (this.adManager.activeAds.size() == 0) {
                if (this.adManager.candidates.size() == 0) {
                    Logger.verbose("No ads available.");
                    if (this.adManager.loadListener != null) {
                        this.adManager.loadListener.onAdRequestResult(201, "");
                    }
                    this.adManager.loadListeners.onAdRequestResult(201, "");
                } else {
                    Logger.verbose("All ads ready.");
                    if (this.adManager.loadListener != null) {
                        this.adManager.loadListener.onAdRequestResult(200, "");
                    }
                    this.adManager.loadListeners.onAdRequestResult(200, "");
                }
            } else if (this.adManager.sequential && !this.adManager.loading) {
                this.adManager.loadNext(this.context);
            }
        }
    }
}
