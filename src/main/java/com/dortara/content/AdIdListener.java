package com.dortara.content;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * Receives the advertising id info, or null when it could not be read, on the main thread.
 */
interface AdIdListener {
    void onAdIdReceived(AdvertisingIdClient.Info adInfo);
}
