/*
 * Mutable request data; testDevices starts as an empty HashSet.
 */
package com.elmelia.ads.lw;

import java.util.HashSet;
import java.util.Set;

/**
 * One ad request: the web view's user agent and the devices that get test ads.
 */
public class LVDOAdRequest {
	public String userAgent;
	public Set<String> testDevices = new HashSet<String>();

	/**
	 * Stores the given set itself, replacing the default one.
	 */
	public void setTestDevices(Set<String> testDevices) {
		this.testDevices = testDevices;
	}
}
