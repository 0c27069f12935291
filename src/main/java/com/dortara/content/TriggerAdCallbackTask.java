/*
 * Forwards one fetch result to the wrapper's loader, guarded by the wrapper's fetched flag.
 */
package com.dortara.content;

import net.welrora.ads.AdWrapper;

/**
 * Passes a network's fetch result to the loader, once.
 */
public final class TriggerAdCallbackTask implements Runnable {
    final AdWrapper wrapper;
    final boolean available;

    public TriggerAdCallbackTask(AdWrapper wrapper, boolean available) {
        this.wrapper = wrapper;
        this.available = available;
    }

    @Override
    public final void run() {
        if (!AdWrapper.isFetched(this.wrapper)) {
            // Marked before the loader is called, so only the first task's result counts; a later
            // one, even with the opposite result, is ignored.
            AdWrapper.markFetched(this.wrapper);
            this.wrapper.adLoader.onInitCompleted(this.available);
        }
    }
}
