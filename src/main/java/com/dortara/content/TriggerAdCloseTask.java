/*
 * Runs a wrapper's close once: marks it dismissed and closed, clears the manager's loading flag,
 * then calls the main listener and, if present, the extra listeners.
 */
package com.dortara.content;

import net.welrora.ads.AdWrapper;
import net.welrora.ads.AdsManager;

/**
 * The ad was closed: the listeners hear it, once.
 */
public final class TriggerAdCloseTask implements Runnable {
    final AdWrapper wrapper;

    public TriggerAdCloseTask(AdWrapper wrapper) {
        this.wrapper = wrapper;
    }

    @Override
    public final void run() {
        if (!AdWrapper.isDismissed(this.wrapper)) {
            AdWrapper.markDismissed(this.wrapper);
            AdWrapper.markClosed(this.wrapper);
            // Cleared before the listeners run, so they already see no load in progress.
            AdsManager.getInstance().loading = false;
            this.wrapper.log("Ad closed.");
            this.wrapper.adListener.onAdClose();
            if (this.wrapper.adListeners != null) {
                this.wrapper.adListeners.onAdClose();
            }
        }
    }
}
