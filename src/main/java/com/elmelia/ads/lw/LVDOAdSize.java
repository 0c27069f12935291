/*
 * A fixed set of ad sizes. The constructor is private, so only the constants here exist, each
 * holding a width and height in dp and whether it fills the screen's width.
 */
package com.elmelia.ads.lw;

/**
 * Ad sizes in dp; a full side takes the whole screen.
 */
public class LVDOAdSize {
	public static final LVDOAdSize BANNER = new LVDOAdSize(320, 50, false);
	/**
	 * The same 320 x 50 as BANNER, differing only in that fullWidth is true.
	 */
	public static final LVDOAdSize SMART_BANNER = new LVDOAdSize(320, 50, true);
	public static final LVDOAdSize IAB_MRECT = new LVDOAdSize(300, 250, false);
	public static final LVDOAdSize IAB_BANNER = new LVDOAdSize(468, 60, false);
	public static final LVDOAdSize IAB_LEADERBOARD = new LVDOAdSize(728, 90, false);
	public static final LVDOAdSize EXPANDABLE_BANNER = new LVDOAdSize(320, 50, false);
	public static final LVDOAdSize EXPANDABLE_BANNER_MAX_VDO = new LVDOAdSize(320, 50, false);

	private final int widthDp;
	private final int heightDp;
	public final boolean fullWidth;
	/**
	 * Always false, so no size here fills the height.
	 */
	public final boolean fullHeight = false;

	private LVDOAdSize(int widthDp, int heightDp, boolean fullWidth) {
		this.widthDp = widthDp;
		this.heightDp = heightDp;
		this.fullWidth = fullWidth;
	}

	public int getWidthDp() {
		return widthDp;
	}

	public int getHeightDp() {
		return heightDp;
	}
}
