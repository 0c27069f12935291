/*
 * Parses a JSON ad configuration, applies it to an AdsManager, then initializes each configured ad
 * network and reports the outcome. run writes the delay and request mode into the manager and
 * merges the config's location block into stored location data. It then rebuilds the manager's ad
 * list from the "ads" array, sorts it, and calls initSdk on each entry, removing any that throw.
 * Results go to the single initListener when one is set and always to the initListeners
 * broadcaster. A final status broadcast sends 1 when the whole block completes and 0 when any
 * exception is caught.
 */
package com.dortara.content;

import android.app.Activity;

import com.androidtools.LocationHelper;
import com.androidtools.Logger;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import net.welrora.ads.AdWrapper;
import net.welrora.ads.AdWrapper.InitializeSdkException;
import net.welrora.ads.AdsManager;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The inputs are stored in final fields at construction, so run needs no arguments and can be
 * handed to any thread or executor; errorContext is only read when a parse failure is reported.
 */
public final class AdConfigReader implements Runnable {
    final AdsManager adManager;
    final String configJson;
    final Activity activity;
    final HashMap errorContext;

    public AdConfigReader(AdsManager adManager, String configJson, Activity activity, HashMap errorContext) {
        this.adManager = adManager;
        this.configJson = configJson;
        this.activity = activity;
        this.errorContext = errorContext;
    }

    public final void run() {
        Logger.verbose("Reading ad configs...");
        try {
            JSONObject json = new JSONObject(this.configJson);
            // optLong returns 0 for a missing or non-numeric key, so absent, zero and negative
            // values all fall back to 900000 ms, which is 15 minutes.
            this.adManager.minDelay = json.optLong("minDelay");
            if (this.adManager.minDelay <= 0) {
                this.adManager.minDelay = 900000L;
            }
            // The delay is broadcast before the rest of the config is read, so it goes out even if
            // a later step throws.
            AdsManager.broadcastAdParams(this.activity, -1, this.adManager.minDelay, -1);
            // Sequential is the default: only the exact lowercase string "parallel" turns it off,
            // and any other value, including the empty string optString gives for a missing key,
            // keeps it on.
            this.adManager.sequential = true;
            String requestMode = json.optString("requestMode");
            if (requestMode.equals("parallel")) {
                Logger.verbose("Parallel mode activated");
                this.adManager.sequential = false;
            } else {
                if (requestMode.equals("sequential")) {
                    Logger.verbose("Sequential mode activated");
                    this.adManager.sequential = true;
                } else {
                    Logger.debug("requestMode parameter missing, setting sequential");
                }
            }
            // optJSONObject gives null when "location" is missing or not an object, and that null
            // is passed to GeoInfo as is.
            GeoInfo geoInfo = new GeoInfo(json.optJSONObject("location"));
            geoInfo.mode = 1;
            LocationHelper.getInstance(this.activity).mergeLocationData(geoInfo);
            LocationHelper.getInstance(this.activity).saveLocationData(this.activity);
            this.adManager.config = json.optJSONObject("extra");
            // Clearing first makes each run replace the previous ad list instead of appending to
            // it; if an exception follows, the list stays empty or partly filled.
            this.adManager.adList.clear();
            JSONArray ads = json.optJSONArray("ads");
            // A missing or empty array sends "No ads." through onError and never calls
            // onInitResult, but execution still reaches the status 1 broadcast below.
            if (ads == null || ads.length() <= 0) {
                Logger.debug("No ads.");
                if (this.adManager.initListener != null) {
                    this.adManager.initListener.onError("No ads.");
                }
                this.adManager.initListeners.onError("No ads.");
            } else {
                for (int i = 0; i < ads.length(); i++) {
                    JSONObject adConfig = ads.getJSONObject(i);
                    // Type matching is exact and case-sensitive; an unknown type is logged and
                    // reported with errorCode103 without stopping the loop, and getJSONObject
                    // throws when an element is not an object, which ends the whole run in the
                    // catch.
                    switch (adConfig.optString("type")) {
                        case "adcolony":
                            Logger.verbose("Creating AdColony wrapper");
                            this.adManager.addAdParams(new AdColonyAdapter(this.activity), adConfig);
                            break;
                        case "elmelia":
                            Logger.verbose("Creating Elmelia wrapper");
                            this.adManager.addAdParams(new ElmeliaInterstitialWrapper(this.activity), adConfig);
                            break;
                        case "vast":
                            Logger.verbose("Creating VAST wrapper");
                            this.adManager.addAdParams(new VastAdWrapper(this.activity), adConfig);
                            break;
                        case "vungle":
                            // Vungle entries are ignored
                            break;
                        default:
                            Logger.errorMessage("Unknown ad type");
                            ErrorReporter.reportError(ErrorReporter.errorCode103, "Unknown ad type", null);
                            break;
                    }
                }
                // Sorting uses AdWrapper's natural ordering, and that order decides which SDK is
                // initialized first below.
                Collections.sort(this.adManager.adList);
                Iterator<AdWrapper> it = this.adManager.adList.iterator();
                // hasError stays true once any SDK init fails.
                boolean hasError = false;
                while (it.hasNext()) {
                    AdWrapper ad = it.next();
                    try {
                        ad.initSdk(this.activity);
                    } catch (InitializeSdkException e) {
                        String msg = "Error initiating " + ad.network + "sdk";
                        Logger.error(msg, e);
                        // Removing through the iterator keeps the loop valid and takes the failed
                        // network out of adList; its onError is sent right away, before the
                        // summary result.
                        it.remove();
                        if (this.adManager.initListener != null) {
                            this.adManager.initListener.onError(msg);
                        }
                        this.adManager.initListeners.onError(msg);
                        hasError = true;
                    }
                }
                // 301 is sent when at least one SDK failed and 300 when every remaining one
                // initialized, so with three ads and one failure listeners get one onError and
                // then 301.
                if (hasError) {
                    Logger.debug("Sdks initialization completed with errors");
                    if (this.adManager.initListener != null) {
                        this.adManager.initListener.onInitResult(301);
                    }
                    this.adManager.initListeners.onInitResult(301);
                } else {
                    Logger.verbose("Sdks initialization completed successfully");
                    if (this.adManager.initListener != null) {
                        this.adManager.initListener.onInitResult(300);
                    }
                    this.adManager.initListeners.onInitResult(300);
                }
            }
            AdsManager.broadcastAdParams(this.activity, 1, -1, -1);
        } catch (Exception e) {
            Logger.error("Error reading config:", e);
            if (this.adManager.initListener != null) {
                this.adManager.initListener.onError(e.getMessage());
            }
            this.adManager.initListeners.onError(e.getMessage());
            AdsManager.broadcastAdParams(this.activity, 0, -1, -1);
            ErrorReporter.reportError(ErrorReporter.errorCode102, AdUtils.describe(this.errorContext), e);
        }
    }
}
