/*
 * Plays VAST video ads from a configured tag URL. loadParams reads the tag and the retry and
 * timing settings, and initSdk captures the user agent and screen metrics. attach fills the tag's
 * macros with device data and the advertising ID, fetching the ID first when none is stored.
 * VastTagCallback then starts the HTTP fetch whose result goes into a VastPlayer. The helper
 * classes read and write these fields directly, and initSdk must run before attach so that metrics
 * and the user agent are set when macros are expanded.
 */
package com.dortara.content;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.webkit.WebSettings;

import com.androidtools.LocationHelper;
import com.androidtools.Logger;

import net.welrora.ads.AdWrapper;
import net.welrora.ads.CastSession;
import net.welrora.ads.JsonParamReader.InvalidValue;
import net.welrora.ads.JsonParamReader;
import net.welrora.ads.PlaybackType;

import org.json.JSONObject;
import org.nexage.sourcekit.vast.VastPlayer;

public final class VastAdWrapper extends AdWrapper {
    /**
     * Static, so only the first initSdk across all instances in the process requests a location.
     */
    private static boolean locationRequested;
    int retryDelay;
    AsyncTask<String, Void, String> requestTask;
    boolean vastReady;
    private DisplayMetrics metrics;
    long requestTime;
    long lastLoadTime;
    CastSession externalPlayback;
    protected String tagUrl;
    String userAgent;
    VastPlayer vastPlayer;
    int skipTime;
    long playerTimeout;
    PlaybackTimings timings;
    int retryCount;
    int maxRetries;
    private ErrorReport errorReport;

    public VastAdWrapper(Context context) {
        super(context);
        preload = true;
    }

    public final void attach(Context context) {
        // attach resets the retry counter, undoing the value stop leaves behind.
        this.retryCount = 0;
        TagPreparedCallback tagPreparedCallback = new VastTagCallback(this);
        // A missing tag or context fails at once with 101, which VastTagCallback turns into
        // "Failed setting tag".
        if (this.tagUrl == null || this.tagUrl.length() == 0 || this.context == null) {
            tagPreparedCallback.onTagResult(101);
        } else if (DeviceIds.getAdvertisingId(this.context) == null) {
            AdUtils.fetchAdvertisingId(this.context, new AdIdCallback(this, tagPreparedCallback));
        } else {
            prepareTag(tagPreparedCallback, DeviceIds.isLimitAdTrackingEnabled(this.context), DeviceIds.getAdvertisingId(this.context));
        }
    }

    final void prepareTag(TagPreparedCallback tagPreparedCallback, boolean limitAdTracking, String advertisingId) {
        try {
            // The expanded URL replaces tagUrl, so a later attach expands a string with no macros
            // left except [CACHEBUSTER], which is filled only in the request URL and never stored.
            this.tagUrl = VastTagUtils.expandMacros(this.tagUrl, this.context, limitAdTracking, advertisingId, this.userAgent, this.metrics);
            Logger.verboseFormatted("Tag prepared: %s", this.tagUrl);
            tagPreparedCallback.onTagResult(100);
        } catch (Exception e) {
            Logger.error("Tag preparation failed:", e);
            ErrorReporter.reportError(ErrorReporter.errorCode110, "Tag preparation failed:", e);
            tagPreparedCallback.onTagResult(101);
        }
    }

    public final boolean loadParams(JSONObject configJson) {
        if (!parseConfig(configJson, "unknown", "vast")) {
            return false;
        }
        try {
            this.tagUrl = JsonParamReader.readString(configJson, "tag", null);
            this.maxRetries = JsonParamReader.readInt(configJson, "retryNumber", 0, 5);
            this.retryDelay = JsonParamReader.readInt(configJson, "retryDelay", 1, 500);
            this.skipTime = JsonParamReader.readInt(configJson, "skipTime", 1, 0);
            this.playerTimeout = JsonParamReader.readLong(configJson, "playerTimeout", 15000L, "");
            // The playback type is appended to adType unless it is ALL, so wrappers that differ
            // only in playback type get different type strings.
            if (this.playbackType != PlaybackType.ALL) {
                this.adType += this.playbackType;
            }
            return true;
        } catch (InvalidValue e) {
            return false;
        }
    }

    public final void initSdk(Activity activity) {
        if (!locationRequested) {
            locationRequested = true;
            LocationHelper.getInstance(activity).requestLocation(null);
        }
        // The runnable is posted to the UI thread and may run after the rest of this method has
        // finished.
        activity.runOnUiThread(new VastInitRunnable(this, activity));
        this.userAgent = WebSettings.getDefaultUserAgent(activity);
        this.enabled = true;
        this.metrics = new DisplayMetrics();
        // The metrics filled here are the ones expandMacros uses for the size macros.
        activity.getWindowManager().getDefaultDisplay().getMetrics(this.metrics);
    }

    public final void onPause(Activity activity) {
        super.onPause(activity);
    }

    public final void onResume(Activity activity) {
        super.onResume(activity);
    }

    public final void play() {
        this.vastPlayer.play();
    }

    public final void stop() {
        super.stop();
        if (this.requestTask != null) {
            this.requestTask.cancel(true);
        }
        // Sets retryCount one past maxRetries; the next attach sets it back to 0.
        this.retryCount = this.maxRetries + 1;
    }

    public final void setExternalPlayback(CastSession playback) {
        this.externalPlayback = playback;
        if (this.vastPlayer != null) {
            this.vastPlayer.setExternalVastPlayback(playback);
            log("External vast playback set for vast player");
        }
    }

    public final boolean isReady() {
        // Both a player and vastReady are needed; VastTagCallback clears vastReady whenever tag
        // preparation or the request setup fails.
        return this.vastPlayer != null && this.vastReady;
    }

    public final JsonObjectWrapper createRequest(int result) {
        // Returns extra data for a reported result: timings for 201 and errorReport for 307, or
        // null for any other code or when the matching object is absent.
        if (result == 201 && this.timings != null) {
            return this.timings;
        }
        if (result != 307 || this.errorReport == null) {
            return null;
        }
        return this.errorReport;
    }
}
