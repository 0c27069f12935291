/*
 * Reports completion once per wrapper, guarded by its completed flag.
 */
package com.dortara.content;

import net.welrora.ads.AdWrapper;

/**
 * The ad played to its end: the listeners hear it, once.
 */
public final class TriggerAdCompleteTask implements Runnable {
    final AdWrapper wrapper;

    public TriggerAdCompleteTask(AdWrapper wrapper) {
        this.wrapper = wrapper;
    }

    @Override
    public final void run() {
        if (!AdWrapper.isCompleted(this.wrapper)) {
            // Marked before the listeners run; adListener is always called, adListeners only when
            // set.
            AdWrapper.markCompleted(this.wrapper);
            this.wrapper.log("Ad completed.");
            this.wrapper.adListener.onAdComplete();
            if (this.wrapper.adListeners != null) {
                this.wrapper.adListeners.onAdComplete();
            }
        }
    }
}
