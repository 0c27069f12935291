package com.dortara.content;

import android.app.Activity;
import android.content.Context;

import com.elmelia.ads.lw.LVDOAdRequest;
import com.elmelia.ads.lw.LVDOAdSize;
import com.elmelia.ads.lw.LVDOConstants;

/**
 * Builds the ad and tracker URLs.
 */
public final class AdUrlBuilder {
    public static String buildAdUrl(String adUnitId, Activity activity, LVDOAdSize size, String requestUrl, LVDOAdRequest request) {
        return requestUrl;
    }

    public static String buildTrackerUrl(String url, LVDOConstants.TrackerType type, Context context) {
        return url;
    }
}
