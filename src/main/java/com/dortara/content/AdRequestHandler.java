/*
 * Main-thread handler for AdLoadRunnable's result messages. What 1 means the settings loaded: it
 * stamps the request start time, takes the request URL from the freshly loaded settings and starts
 * the view's refresh task with the request in message.obj. Any other what is a failure whose obj
 * is the error text, passed on only when a listener is set.
 */
package com.dortara.content;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.elmelia.ads.lw.LVDOAdListener;
import com.elmelia.ads.lw.LVDOAdRequest;
import com.elmelia.ads.lw.LVDOAdView;
import com.elmelia.ads.lw.LVDOAppResolverData;

/**
 * On the main thread, starts the ad load once the settings are in, or reports the failure.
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

    @Override
    public final void handleMessage(Message message) {
        if (message.what == 1) {
            LVDOAdView.setRequestStartTime(this.view, System.currentTimeMillis());
            LVDOAdView.setRequestUrl(this.view, LVDOAppResolverData.getString("requestUrl"));
            LVDOAdView.startRefreshTask(this.view, (LVDOAdRequest) message.obj);
        } else if (this.listener != null) {
            this.listener.onAdFailed((String) message.obj);
        }
    }
}
