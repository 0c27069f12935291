/*
 * Runnable that, when run, hands the owning updater's ad view to AdVideoActivity.handleAdSize.
 */
package com.dortara.content;

final class DispatchRunnable implements Runnable {
    final AdSizeUpdater owner;

    DispatchRunnable(AdSizeUpdater owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        AdVideoActivity.handleAdSize(owner.adView);
    }
}
