package com.elmelia.ads.lw;

import android.content.Context;
import android.util.Log;

/**
 * SDK-wide state and logging.
 */
public class LVDOAdUtil {
	public static void log(String tag, String message) {
		Log.d(tag, message);
	}

	public static void initAdUnit(String adUnitId, Context context) {
	}

	public static void dismissListener() {
	}
}
