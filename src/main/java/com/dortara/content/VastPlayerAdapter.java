package com.dortara.content;

import org.nexage.sourcekit.vast.VastPlayer;

/**
 * The VAST player's listener for one wrapper.
 */
final class VastPlayerAdapter implements VastPlayer.VastPlayerListener {
    final VastAdWrapper owner;

    VastPlayerAdapter(VastAdWrapper owner) {
        this.owner = owner;
    }

    @Override
    public void vastReady() {
    }

    @Override
    public void vastError(String message) {
    }

    @Override
    public void vastClick() {
    }

    @Override
    public void vastComplete() {
    }

    @Override
    public void vastDismiss() {
    }

    @Override
    public void vastStart() {
    }
}
