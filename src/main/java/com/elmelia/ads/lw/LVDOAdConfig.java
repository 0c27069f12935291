/*
 * A plain data holder whose public fields describe one fetched ad.
 */
package com.elmelia.ads.lw;

/**
 * A fetched ad: its HTML, whether it is an MRAID ad, and its impression tracker URL.
 */
public class LVDOAdConfig {
	public boolean isMraid;
	public String adHtml;
	public String trackerUrl;
}
