/*
 * Reports a failed init to the wrapper's loader with onInitCompleted(false). The finished mark
 * guards the call, so the loader hears it at most once from this task.
 */
package com.dortara.content;

import net.welrora.ads.AdWrapper;

/**
 * Polling ended without a ready ad: the loader hears it, once.
 */
public final class TriggerAdUnavailableTask implements Runnable {
    final AdWrapper wrapper;

    public TriggerAdUnavailableTask(AdWrapper wrapper) {
        this.wrapper = wrapper;
    }

    @Override
    public final void run() {
        if (!AdWrapper.isFinished(this.wrapper)) {
            AdWrapper.markFinished(this.wrapper);
            this.wrapper.adLoader.onInitCompleted(false);
        }
    }
}
