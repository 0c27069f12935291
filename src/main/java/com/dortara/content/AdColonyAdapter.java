/*
 * Adapts one AdColony interstitial to the AdWrapper lifecycle: loadParams reads the app and zone
 * ids, initSdk configures the SDK with them, attach requests an ad and play shows it. The request
 * listener stores a filled ad, reports an unfilled zone through notifyResult, and turns the ad's
 * opening and closing into the wrapper's notifications. isReady is therefore true only after a
 * fill arrives and while that ad has not expired.
 */
package com.dortara.content;

import android.app.Activity;
import android.content.Context;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;

import net.welrora.ads.AdWrapper;
import net.welrora.ads.AdWrapper.InitializeSdkException;

import org.json.JSONObject;

/**
 * Ad wrapper of type "adcolony": one interstitial of the configured zone.
 */
public final class AdColonyAdapter extends AdWrapper {
    String appId;
    String zoneId;
    AdColonyInterstitial interstitial;

    public AdColonyAdapter(Activity activity) {
        super(activity);
    }

    @Override
    public final void initSdk(Activity activity) throws InitializeSdkException {
        if (!AdColony.configure(activity, this.appId, this.zoneId)) {
            throw new InitializeSdkException(this, "AdColony refused app id " + this.appId);
        }
    }

    @Override
    public final boolean loadParams(JSONObject params) {
        // An empty appId is kept: the SDK refuses it in initSdk.
        this.appId = params.optString("appId");
        this.zoneId = params.optString("zoneId");
        return parseConfig(params, "adcolony", "adcolony");
    }

    /**
     * Requests an interstitial; a filled one is held until played, an empty zone ends this load.
     */
    @Override
    public final void attach(Context context) {
        // The previous ad is dropped first, so isReady stays false until this request fills.
        this.interstitial = null;
        AdColony.requestInterstitial(this.zoneId, new AdColonyInterstitialListener() {
            @Override
            public void onRequestFilled(AdColonyInterstitial ad) {
                log("Request filled.");
                interstitial = ad;
            }

            @Override
            public void onRequestNotFilled(String zone) {
                notifyResult("Request not filled for zone " + zone, true);
            }

            @Override
            public void onOpened(AdColonyInterstitial ad) {
                notifyReady();
            }

            @Override
            public void onClosed(AdColonyInterstitial ad) {
                notifyClosed();
                notifyDismissed();
            }
        });
    }

    @Override
    public final boolean isReady() {
        return this.interstitial != null && !this.interstitial.isExpired();
    }

    @Override
    public final void play() {
        // Precondition: isReady returned true, since interstitial is null until a fill arrives.
        this.interstitial.show();
    }
}
