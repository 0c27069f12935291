/*
 * A Runnable for one wrapper. It sets the wrapper's requested mark only when AdWrapper does not
 * already report it, so later runs change nothing.
 */
package com.dortara.content;

import net.welrora.ads.AdWrapper;

/**
 * Marks the wrapper's ad as requested, once.
 */
public final class TriggerAdRequestTask implements Runnable {
    final AdWrapper wrapper;

    public TriggerAdRequestTask(AdWrapper wrapper) {
        this.wrapper = wrapper;
    }

    @Override
    public final void run() {
        if (!AdWrapper.isRequested(this.wrapper)) {
            AdWrapper.markRequested(this.wrapper);
        }
    }
}
