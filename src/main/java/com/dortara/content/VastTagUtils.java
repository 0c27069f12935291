/*
 * Builds the final VAST request URL by replacing bracketed macros in a tag template with device,
 * app, network, location and advertising ID values. expandMacros gathers every value first and
 * then substitutes each placeholder in turn. appendCacheBuster fills only the cache-buster macro
 * with a random value at request time.
 */
package com.dortara.content;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;

import com.androidtools.LocationHelper;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.SecureRandom;

public final class VastTagUtils {
    public static String appendCacheBuster(String tag) {
        // 130 random bits in base 32 give a string of up to 26 characters, new on each call, so
        // repeated requests for the same tag get different URLs.
        return replaceMacro(tag, "[CACHEBUSTER]", new BigInteger(130, new SecureRandom()).toString(32));
    }

    public static String expandMacros(String tag, Context context, boolean dnt, String advertisingId, String ua, DisplayMetrics metrics) throws PackageManager.NameNotFoundException, UnsupportedEncodingException {
        String width;
        String height;
        // Width is always the larger side: a 1080x1920 portrait screen gives WIDTH 1920 and HEIGHT
        // 1080, so the values do not depend on orientation.
        if (metrics.widthPixels < metrics.heightPixels) {
            width = metrics.heightPixels + "";
            height = metrics.widthPixels + "";
        } else {
            width = metrics.widthPixels + "";
            height = metrics.heightPixels + "";
        }
        // The one flag is given four forms so templates can ask for 1/0 or true/false, with either
        // meaning.
        String dntValue = dnt ? "1" : "0";
        String dntLowerCase = dnt ? "true" : "false";
        String dntOpposite = dnt ? "0" : "1";
        String dntOppositeLowercase = dnt ? "false" : "true";
        GeoInfo geoInfo = LocationHelper.getInstance(context).loadLocationData(context);
        String ip = geoInfo.ipAddress;
        // encode throws on a null user agent, and prepareTag catches that as a failed tag.
        String urlUserAgent = URLEncoder.encode(ua, "UTF-8");
        // Casting to float keeps only about seven significant digits of each coordinate before it
        // becomes text.
        float longitude = (float) geoInfo.longitude;
        float latitude = (float) geoInfo.latitude;
        String countryCode = geoInfo.location;
        String md5AdId = AdUtils.md5Of(advertisingId);
        String hexAdId = AdUtils.toHex(advertisingId);
        String bundleId = context.getApplicationContext().getPackageName();
        String appUrl = URLEncoder.encode("https://play.google.com/store/apps/details?id=" + bundleId, "UTF-8");
        String appName = URLEncoder.encode(AdUtils.getAppName(context), "UTF-8");
        String versionName = URLEncoder.encode(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName, "UTF-8");
        String networkType = AdUtils.getNetworkType(context);
        // Any network type other than "wifi" or "carrier", including an unknown one, gives "u".
        String networkTypeShort = "u";
        if (networkType.equals("wifi")) {
                networkTypeShort = "w";
        } else if (networkType.equals("carrier")) {
            networkTypeShort = "c";
        }
        String encodedCarrier = URLEncoder.encode(AdUtils.getCarrierName(context), "UTF-8");
        String encodedManufacturer = URLEncoder.encode(Build.MANUFACTURER, "UTF-8");
        String encodedModel = URLEncoder.encode(Build.MODEL, "UTF-8");
        String encodedOsVersion = URLEncoder.encode(Build.VERSION.RELEASE, "UTF-8");
        // Closing brackets keep names like [LOCATION] from matching inside [LOCATION_LAT], so the
        // order matters only when an inserted value itself contains a later placeholder;
        // [CACHEBUSTER] is left in place.
        return replaceMacro(replaceMacro(replaceMacro(replaceMacro(replaceMacro(replaceMacro(replaceMacro(replaceMacro(replaceMacro(replaceMacro(replaceMacro(replaceMacro(replaceMacro(replaceMacro(replaceMacro(replaceMacro(replaceMacro(replaceMacro(replaceMacro(replaceMacro(replaceMacro(replaceMacro(replaceMacro(replaceMacro(tag, "[WIDTH]", width), "[HEIGHT]", height), "[DO_NOT_TRACK]", dntValue), "[DO_TRACK]", dntOpposite), "[DO_NOT_TRACK_BOOL]", dntLowerCase), "[DO_TRACK_BOOL]", dntOppositeLowercase), "[URL_ENCODED_IP_ADDRESS]", ip), "[URL_ENCODED_USER_AGENT]", urlUserAgent), "[LOCATION_LAT]", String.valueOf(latitude)), "[LOCATION_LONG]", String.valueOf(longitude)), "[LOCATION]", countryCode), "[ADVERTISING_ID]", advertisingId), "[ADVERTISING_ID_MD5]", md5AdId), "[ADVERTISING_ID_HEX]", hexAdId), "[URL_ENCODED_APP_STORE_URL]", appUrl), "[URL_ENCODED_APP_VERSION]", versionName), "[URL_ENCODED_APP_NAME]", appName), "[APP_BUNDLE_ID]", bundleId), "[NETWORK]", networkType), "[NETWORK_SHORT]", networkTypeShort), "[CARRIER]", encodedCarrier), "[MAKE]", encodedManufacturer), "[MODEL]", encodedModel), "[OS_VERSION]", encodedOsVersion);
    }

    private static String replaceMacro(String source, CharSequence target, CharSequence replacement) {
        // A null value removes the placeholder instead of inserting "null", so a missing IP turns
        // "ip=[URL_ENCODED_IP_ADDRESS]" into "ip="; source itself must not be null.
        if (replacement == null) {
            return source.replace(target, "");
        }
        return source.replace(target, replacement);
    }
}
