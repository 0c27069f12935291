/*
 * Static holder for the SDK's context and ad unit, a debug logger, and one dismiss callback that
 * the dismiss path runs if one is set.
 */
package com.elmelia.ads.lw;

import android.content.Context;
import android.util.Log;

/**
 * SDK-wide state and logging.
 */
public class LVDOAdUtil {
	/** The application context and ad unit of the last initialized ad view */
	public static Context context;
	public static String adUnitId;
	/** Registered by the interstitial screen; run when the ad is dismissed */
	private static Runnable dismissCallback;

	public static void log(String tag, String message) {
		Log.d(tag, message);
	}

	public static void initAdUnit(String adUnitId, Context context) {
		LVDOAdUtil.adUnitId = adUnitId;
		// The application context is kept rather than the passed one, so the static field holds no
		// activity.
		LVDOAdUtil.context = context.getApplicationContext();
	}

	public static void setDismissListener(Runnable callback) {
		dismissCallback = callback;
	}

	public static void dismissListener() {
		if (dismissCallback != null) {
			dismissCallback.run();
		}
	}
}
