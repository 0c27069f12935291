/*
 * The contract an ad implements: load from a request, report readiness, take a listener and stop
 * loading.
 */
package com.elmelia.ads.lw;

/**
 * An ad that loads on request and reports through an LVDOAdListener.
 */
public interface LVDOAd {
	void loadAd(LVDOAdRequest adRequest);

	boolean isReady();

	void setAdListener(LVDOAdListener listener);

	void stopLoading();
}
