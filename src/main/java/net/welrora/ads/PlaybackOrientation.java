/*
 * A single-value enum; AUTO is the only orientation on offer.
 */
package net.welrora.ads;

/**
 * Screen orientation an ad plays in; AUTO follows the device.
 */
public enum PlaybackOrientation {
    AUTO
}
