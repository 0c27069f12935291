/*
 * The two callbacks an ad calls on a click and when it presents a screen.
 */
package com.elmelia.ads.lw;

/**
 * Click events of an ad.
 */
public interface LVDOAdClickListener {
	void onClick();

	void onPresentScreen();
}
