/*
 * Marker base type that AdsManager passes to cast-capable wrappers.
 */
package net.welrora.ads;

public abstract class CastSession {
}
