/*
 * Only groups two enums shared by the SDK: the invocation type and the tracker event.
 */
package com.elmelia.ads.lw;

public class LVDOConstants {
	/** How the SDK was invoked; DFP mediation disables the refresh timer. */
	public enum LVDOInvocationType {
		LVDOInvocationDirect, LVDOInvocationDFPMediation
	}

	/** The event a tracker URL reports. */
	public enum TrackerType {
		IMPRESSION, CLICK
	}
}
