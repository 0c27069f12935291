/*
 * Every run logs the message; only an error stops the wrapper, reports failure to the loader and
 * queues an event of type 200 with code "307". Unlike the other trigger tasks it keeps no flag, so
 * each error run repeats all of it.
 */
package com.dortara.content;

import net.welrora.ads.AdWrapper;

/**
 * Logs a load failure; an error also stops the wrapper, tells the loader and queues an ad event.
 */
public final class TriggerAdErrorTask implements Runnable {
    final AdWrapper wrapper;
    final String message;
    final boolean isError;

    public TriggerAdErrorTask(AdWrapper wrapper, String message, boolean isError) {
        this.wrapper = wrapper;
        this.message = message;
        this.isError = isError;
    }

    @Override
    public final void run() {
        this.wrapper.log(this.message);
        if (this.isError) {
            // Stopped before the loader hears false.
            this.wrapper.stop();
            this.wrapper.adLoader.onInitCompleted(false);
            EventQueue.getInstance().addEvent(200, "307", this.message, null, System.currentTimeMillis(), this.wrapper.createRequest(307), this.wrapper.context);
        }
    }
}
