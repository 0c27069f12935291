/*
 * Playback target of a wrapper; ALL also matches any filter in AdsManager.
 */
package net.welrora.ads;

public enum PlaybackType {
    REGULAR,
    CAST,
    ALL
}
