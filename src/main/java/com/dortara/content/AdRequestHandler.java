package com.dortara.content;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.elmelia.ads.lw.LVDOAdListener;
import com.elmelia.ads.lw.LVDOAdView;

/**
 * On the main thread, starts the ad load once the settings are in.
 */
public final class AdRequestHandler extends Handler {
    final Activity activity;
    final LVDOAdView view;
    final LVDOAdListener listener;

    public AdRequestHandler(Activity activity, LVDOAdView view, LVDOAdListener listener) {
        super(Looper.getMainLooper());
        this.activity = activity;
        this.view = view;
        this.listener = listener;
    }
}
