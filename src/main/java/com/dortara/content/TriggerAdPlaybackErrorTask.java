/*
 * Passes a playback error message to the wrapper's listeners on every run, with no flag guarding
 * it.
 */
package com.dortara.content;

import net.welrora.ads.AdWrapper;
import net.welrora.ads.AdsManager;

/**
 * A playback error reaches the listeners.
 */
public final class TriggerAdPlaybackErrorTask implements Runnable {
    final AdWrapper wrapper;
    final String message;

    public TriggerAdPlaybackErrorTask(AdWrapper wrapper, String message) {
        this.wrapper = wrapper;
        this.message = message;
    }

    @Override
    public final void run() {
        // Cleared before the listeners run, so they already see no load in progress.
        AdsManager.getInstance().loading = false;
        this.wrapper.adListener.onAdError(this.message);
        if (this.wrapper.adListeners != null) {
            this.wrapper.adListeners.onAdError(this.message);
        }
    }
}
