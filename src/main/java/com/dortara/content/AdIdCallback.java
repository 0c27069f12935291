/*
 * Receives the advertising ID lookup for a VastAdWrapper, saves the limit-ad-tracking flag and the
 * ID in private preferences, and then continues tag preparation with the same values.
 */
package com.dortara.content;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

final class AdIdCallback implements AdIdListener {
    final VastAdWrapper owner;
    final TagPreparedCallback callback;

    AdIdCallback(VastAdWrapper owner, TagPreparedCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    public final void onAdIdReceived(AdvertisingIdClient.Info adInfo) {
        // When the info or its ID is null, nothing is stored and prepareTag is not called, so the
        // tag callback gets no result from this path.
        if (adInfo != null && adInfo.getId() != null) {
            boolean limitAdTrackingEnabled = adInfo.isLimitAdTrackingEnabled();
            this.owner.context.getSharedPreferences("PERMANENT_CONFIG_PREFS", Context.MODE_PRIVATE).edit().putBoolean("dnt", limitAdTrackingEnabled).apply();
            String id = adInfo.getId();
            this.owner.context.getSharedPreferences("PERMANENT_CONFIG_PREFS", Context.MODE_PRIVATE).edit().putString("adid", id).apply();
            this.owner.prepareTag(this.callback, limitAdTrackingEnabled, id);
        }
    }
}
