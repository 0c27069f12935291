/*
 * Four callbacks covering an ad's load result and its shown and closed moments.
 */
package com.elmelia.ads.lw;

/**
 * Load and display events of an ad.
 */
public interface LVDOAdListener {
	void onAdLoaded();

	void onAdFailed(String message);

	void onAdShown();

	void onAdClosed();
}
