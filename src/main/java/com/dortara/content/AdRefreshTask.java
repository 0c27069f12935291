/*
 * Reloads a banner: since Timer runs this task on its own thread, it posts to the main looper,
 * where it clears the view's loading state and then requests a load of the stored URL.
 */
package com.dortara.content;

import android.os.Handler;
import android.os.Looper;

import com.elmelia.ads.lw.LVDOAdView;

import java.util.TimerTask;

/**
 * One refresh of a banner: a new load on the main thread.
 */
public final class AdRefreshTask extends TimerTask {
    final LVDOAdView view;
    final String url;

    public AdRefreshTask(LVDOAdView view, String url) {
        this.view = view;
        this.url = url;
    }

    @Override
    public final void run() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                LVDOAdView.clearLoading(view);
                LVDOAdView.requestAdLoad(view, url);
            }
        });
    }
}
