/*
 * Runs the config request for an AdsManager: it makes sure the manager's ad list exists, gathers
 * package, app version, OS, model, stored location and advertising id as parameters, and sends
 * them asynchronously to the configured URL. A transport error, unreadable body or non-success
 * status goes to AdsManager.notifyInitError; otherwise any "extra" object updates the error-report
 * settings, and the raw body with the parameters goes to AdConfigReader on the UI thread.
 */
package com.dortara.content;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.androidtools.LocationHelper;
import com.androidtools.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import net.welrora.ads.AdWrapper;
import net.welrora.ads.AdsManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

import sports.balls.crash.R;

/**
 * Requests the ad config once the location is known, and hands a good answer to AdConfigReader
 * on the UI thread.
 */
public final class AdConfigLoader implements Runnable {
    final AdsManager manager;
    final Activity activity;

    public AdConfigLoader(AdsManager manager, Activity activity) {
        this.manager = manager;
        this.activity = activity;
    }

    @Override
    public final void run() {
        // An existing list is kept rather than replaced; a new one is a synchronized ArrayList.
        if (this.manager.adList == null) {
            this.manager.adList = Collections.synchronizedList(new ArrayList<AdWrapper>());
        }
        final HashMap<String, String> params = new HashMap<>();
        params.put("package", this.activity.getPackageName());
        try {
            // A failed lookup only logs, and the request then goes out without appVersion.
            params.put("appVersion", this.activity.getPackageManager().getPackageInfo(this.activity.getPackageName(), 0).versionName);
        } catch (Exception e) {
            Logger.error("No app version", e);
        }
        params.put("osVersion", Build.VERSION.RELEASE);
        params.put("model", Build.MODEL);
        // Sends the stored country string, not coordinates; it is empty until something has been
        // saved.
        params.put("location", LocationHelper.getInstance(this.activity).loadLocationData(this.activity).location);
        params.put("adid", DeviceIds.getAdvertisingId(this.activity));
        Logger.verboseFormatted("Requesting ad config: %s", AdUtils.describe(params));
        HttpClientFactory.getInstance().newCall(AdsManager.buildRequest(this.activity.getString(R.string.ads_config_url), params)).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.error("Ad config request failed", e);
                AdsManager.notifyInitError(manager, activity, manager.initListener, "Ad config request failed: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body;
                try {
                    // The body is read before the status check, and a read failure goes through
                    // onFailure so it is reported like a network error.
                    body = response.body().string();
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                }
                if (!response.isSuccessful()) {
                    AdsManager.notifyInitError(manager, activity, manager.initListener, "Ad config request failed: " + response.code());
                    return;
                }
                JSONObject extra = null;
                // Malformed JSON only skips the extra settings; the body still goes to
                // AdConfigReader below.
                try {
                    extra = new JSONObject(body).optJSONObject("extra");
                } catch (Exception e) {
                    Logger.error("Ad config is no JSON object", e);
                }
                if (extra != null) {
                    // errl is stored as a boolean and erci as the array's text, "null" when the
                    // array is absent, and ErrorReporter.loadIgnoredCodes is called after the
                    // write.
                    activity.getSharedPreferences("PERMANENT_CONFIG_PREFS", Context.MODE_PRIVATE).edit()
                            .putBoolean("errl", extra.optBoolean("errl"))
                            .putString("erci", String.valueOf(extra.optJSONArray("erci")))
                            .apply();
                    ErrorReporter.loadIgnoredCodes(activity);
                }
                activity.runOnUiThread(new AdConfigReader(manager, body, activity, params));
            }
        });
    }
}
