/*
 * Reports the first availability of a wrapper's ad; later runs on the same wrapper do nothing.
 */
package com.dortara.content;

import net.welrora.ads.AdWrapper;

/**
 * The ad became available: logs how long loading took, tells the loader and queues an ad event.
 */
public final class TriggerAdAvailableTask implements Runnable {
    final AdWrapper wrapper;

    public TriggerAdAvailableTask(AdWrapper wrapper) {
        this.wrapper = wrapper;
    }

    @Override
    public final void run() {
        if (!AdWrapper.isLoaded(this.wrapper)) {
            // Marked before anything else, so a task run again is ignored.
            AdWrapper.markLoaded(this.wrapper);
            // With startTime 125000 ms earlier, this logs "Ad available after 2 min 5 s".
            this.wrapper.log("Ad available after " + AdUtils.formatDuration(System.currentTimeMillis() - AdTimer.startTime));
            this.wrapper.adLoader.onInitCompleted(true);
            // Event type 200 with code "201" and the network name as its message.
            EventQueue.getInstance().addEvent(200, "201", this.wrapper.network, null, System.currentTimeMillis(), this.wrapper.createRequest(201), this.wrapper.context);
        }
    }
}
