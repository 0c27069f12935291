/*
 * Turns a base URL into request and tracker URLs by appending query parameters with Uri.Builder,
 * which encodes each value.
 */
package com.dortara.content;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.elmelia.ads.lw.LVDOAdRequest;
import com.elmelia.ads.lw.LVDOAdSize;
import com.elmelia.ads.lw.LVDOConstants;

/**
 * Builds the ad and tracker URLs.
 */
public final class AdUrlBuilder {
    /**
     * The request URL with the unit, the size in dp, the user agent and the package; test=1 when
     * this device (its Android id, or "emulator") is one of the request's test devices.
     */
    public static String buildAdUrl(String adUnitId, Activity activity, LVDOAdSize size, String requestUrl, LVDOAdRequest request) {
        // Parameters follow in this order: adUnitId and size, then ua and test only when a request
        // is given, then package; a size 300 dp wide and 250 dp high gives size=300x250.
        Uri.Builder builder = Uri.parse(requestUrl).buildUpon()
                .appendQueryParameter("adUnitId", adUnitId)
                .appendQueryParameter("size", size.getWidthDp() + "x" + size.getHeightDp());
        if (request != null) {
            builder.appendQueryParameter("ua", request.userAgent);
            // A product name containing "sdk" is taken as an emulator, which is then matched
            // against the test devices by the literal "emulator" instead of an Android id.
            String device = Build.PRODUCT.contains("sdk") ? "emulator"
                    : Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (request.testDevices.contains(device)) {
                builder.appendQueryParameter("test", "1");
            }
        }
        return builder.appendQueryParameter("package", activity.getPackageName()).build().toString();
    }

    public static String buildTrackerUrl(String url, LVDOConstants.TrackerType type, Context context) {
        // The event value is the tracker type's constant name in lower case, added after any query
        // the URL already has.
        return Uri.parse(url).buildUpon().appendQueryParameter("event", type.name().toLowerCase()).build().toString();
    }
}
