package com.dortara.content;

import android.app.Activity;

import net.welrora.ads.AdWrapper;
import net.welrora.ads.AdWrapper$InitializeSdkException;

import org.json.JSONObject;

/**
 * Ad wrapper of type "adcolony".
 */
public final class AdColonyAdapter extends AdWrapper {

    public AdColonyAdapter(Activity activity) {
        super(activity);
    }

    @Override
    public final void initSdk(Activity activity) throws AdWrapper$InitializeSdkException {
    }

    @Override
    public final boolean loadParams(JSONObject params) {
        return parseConfig(params, "adcolony", "adcolony");
    }

    @Override
    public final boolean isReady() {
        return false;
    }

    @Override
    public final void play() {
    }
}
