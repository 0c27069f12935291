/*
 * Life of one ad: loadParams reads the unit id, initSdk registers it, attach builds an IAB_MRECT
 * view with this wrapper as its listener and starts the load, and play hands that view to
 * AdVideoActivity through its static field. The ad's callbacks become the wrapper's notify calls.
 */
package com.dortara.content;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elmelia.ads.lw.LVDOAdListener;
import com.elmelia.ads.lw.LVDOAdRequest;
import com.elmelia.ads.lw.LVDOAdSize;
import com.elmelia.ads.lw.LVDOAdUtil;
import com.elmelia.ads.lw.LVDOAdView;

import net.welrora.ads.AdWrapper;
import net.welrora.ads.AdWrapper.InitializeSdkException;
import net.welrora.ads.JsonParamReader.InvalidValue;
import net.welrora.ads.JsonParamReader;

import org.json.JSONObject;

/**
 * Ad wrapper of type "elmelia": an IAB_MRECT Elmelia ad shown full screen in AdVideoActivity.
 */
public final class ElmeliaInterstitialWrapper extends AdWrapper implements LVDOAdListener {
    String adUnitId;
    LVDOAdView adView;

    public ElmeliaInterstitialWrapper(Activity activity) {
        super(activity);
    }

    @Override
    public final void initSdk(Activity activity) throws InitializeSdkException {
        // Uses adUnitId, so loadParams must have run first.
        LVDOAdUtil.initAdUnit(this.adUnitId, activity);
    }

    @Override
    public final boolean loadParams(JSONObject params) {
        // A false result from parseConfig stops before the unit id is read.
        if (!parseConfig(params, "elmelia", "elmelia")) {
            return false;
        }
        try {
            // null is the default passed for a missing key; an InvalidValue makes loadParams
            // return false.
            this.adUnitId = JsonParamReader.readString(params, "adUnitId", null);
            return true;
        } catch (InvalidValue e) {
            return false;
        }
    }

    @Override
    public final void attach(Context context) {
        // Built from the wrapper's own context field, which must be an Activity for the cast to
        // succeed.
        this.adView = new LVDOAdView((Activity) this.context, LVDOAdSize.IAB_MRECT, this.adUnitId);
        this.adView.setAdListener(this);
        this.adView.loadAd(new LVDOAdRequest());
    }

    @Override
    public final boolean isReady() {
        return this.adView != null && this.adView.isReady();
    }

    @Override
    public final void play() {
        // Must be set before the activity starts, since its onCreate reads it.
        AdVideoActivity.adView = this.adView;
        this.context.startActivity(new Intent(this.context, AdVideoActivity.class));
    }

    @Override
    public final void onAdLoaded() {
        log("Ad loaded.");
    }

    @Override
    public final void onAdFailed(String message) {
        notifyResult(message, true);
    }

    @Override
    public final void onAdShown() {
        // The shown event, not onAdLoaded, triggers notifyReady; onAdLoaded only logs.
        notifyReady();
    }

    @Override
    public final void onAdClosed() {
        // Closed is reported before dismissed.
        notifyClosed();
        notifyDismissed();
    }
}
