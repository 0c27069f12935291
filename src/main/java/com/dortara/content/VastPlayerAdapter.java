/*
 * Maps VAST player callbacks onto a VastAdWrapper's fields and notify methods: readiness records
 * the load time and timings, clicks go to the listeners, and completion, dismissal and start go to
 * the owner. Errors are counted against maxRetries and retried on the main looper after retryDelay
 * ms until the count runs out.
 */
package com.dortara.content;

import android.os.Handler;
import android.os.Looper;

import net.welrora.ads.AdWrapper;

import org.nexage.sourcekit.vast.VastPlayer;

/**
 * The VAST player's listener for one wrapper. A load error is retried retryNumber times, retryDelay
 * ms apart, before the failure is reported.
 */
final class VastPlayerAdapter implements VastPlayer.VastPlayerListener {
    final VastAdWrapper owner;

    VastPlayerAdapter(VastAdWrapper owner) {
        this.owner = owner;
    }

    @Override
    public void vastReady() {
        this.owner.vastReady = true;
        this.owner.lastLoadTime = System.currentTimeMillis();
        // Built from requestTime and the load time recorded just above.
        this.owner.timings = new PlaybackTimings(this.owner.requestTime, this.owner.lastLoadTime);
        this.owner.log("Vast ready");
        AdWrapper.markPrepared(this.owner);
    }

    @Override
    public void vastError(String message) {
        this.owner.vastReady = false;
        // With maxRetries 2, the first and second errors schedule retries (retryCount 1, then 2);
        // the third error finds 2 < 2 false and reports the failure.
        if (this.owner.retryCount < this.owner.maxRetries) {
            this.owner.retryCount++;
            this.owner.log("Retry " + this.owner.retryCount + " after: " + message);
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // stop() puts retryCount past maxRetries, which cancels a retry still waiting.
                    if (owner.retryCount <= owner.maxRetries) {
                        // The retry re-enters the tag path through a fresh VastTagCallback.
                        new VastTagCallback(owner).onTagResult(100);
                    }
                }
            }, this.owner.retryDelay);
        } else {
            this.owner.notifyResult(message, true);
        }
    }

    @Override
    public void vastClick() {
        this.owner.adListener.onAdClick();
        if (this.owner.adListeners != null) {
            this.owner.adListeners.onAdClick();
        }
    }

    @Override
    public void vastComplete() {
        this.owner.notifyClosed();
    }

    @Override
    public void vastDismiss() {
        this.owner.notifyDismissed();
    }

    @Override
    public void vastStart() {
        this.owner.notifyReady();
    }
}
