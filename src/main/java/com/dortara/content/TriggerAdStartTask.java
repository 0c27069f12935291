/*
 * Turns a wrapper that is not yet shown into shown and playing, logs it, and calls its listeners.
 * The isShown guard makes every later run a no-op.
 */
package com.dortara.content;

import net.welrora.ads.AdWrapper;

/**
 * The ad started playing: the listeners hear it, once.
 */
public final class TriggerAdStartTask implements Runnable {
    final AdWrapper wrapper;

    public TriggerAdStartTask(AdWrapper wrapper) {
        this.wrapper = wrapper;
    }

    @Override
    public final void run() {
        if (!AdWrapper.isShown(this.wrapper)) {
            AdWrapper.markShown(this.wrapper);
            AdWrapper.markPlaying(this.wrapper);
            this.wrapper.log("Ad started.");
            // adListener is called without a null check; adListeners is called only when it is
            // set.
            this.wrapper.adListener.onStart();
            if (this.wrapper.adListeners != null) {
                this.wrapper.adListeners.onStart();
            }
        }
    }
}
