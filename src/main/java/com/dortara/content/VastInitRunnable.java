/*
 * VastAdWrapper.initSdk posts this to the UI thread; on API 14 and above it only logs a message,
 * and on older versions it does nothing.
 */
package com.dortara.content;

import android.app.Activity;
import android.os.Build;

import com.androidtools.Logger;

final class VastInitRunnable implements Runnable {
    final VastAdWrapper owner;
    final Activity activity;

    VastInitRunnable(VastAdWrapper owner, Activity activity) {
        this.owner = owner;
        this.activity = activity;
    }

    public final void run() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            Logger.verbose("GoogleIMA.getInstance().initialize(activity)");
        }
    }
}
