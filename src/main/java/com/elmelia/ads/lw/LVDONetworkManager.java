package com.elmelia.ads.lw;

/**
 * GETs tracker URLs.
 */
public class LVDONetworkManager {
	public static void doGet(String url) {
	}
}
