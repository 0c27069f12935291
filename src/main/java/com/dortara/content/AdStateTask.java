/*
 * Runs AdWrapper.checkStatus for one wrapper each time it is executed; it holds nothing but the
 * wrapper, so the same instance can be posted any number of times.
 */
package com.dortara.content;

import net.welrora.ads.AdWrapper;

/**
 * One readiness check of a wrapper; it passes itself on, so the next check can be posted.
 */
public final class AdStateTask implements Runnable {
    final AdWrapper wrapper;

    public AdStateTask(AdWrapper wrapper) {
        this.wrapper = wrapper;
    }

    @Override
    public final void run() {
        AdWrapper.checkStatus(this.wrapper, this);
    }
}
