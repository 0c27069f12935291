/*
 * Gives callers an AdEventListener to pass where one is required when they need no ad event
 * notifications; every method has an empty body.
 */
package com.dortara.content;

import net.welrora.ads.AdEventListener;

/**
 * Listener that ignores all ad events.
 */
public final class NoOpAdListener implements AdEventListener {
    public final void onAdClose() {}

    public final void onAdComplete() {}

    public final void onAdClick() {}

    public final void onStart() {}

    public final void onAdError(String errorMessage) {}

}
