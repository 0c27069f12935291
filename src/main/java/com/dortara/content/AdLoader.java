package com.dortara.content;

import android.app.Activity;

import com.elmelia.ads.lw.LVDOAdListener;
import com.elmelia.ads.lw.LVDOAdSize;
import com.elmelia.ads.lw.LVDOAdView;

/**
 * Fetches one ad's JSON and hands it to the view.
 */
public final class AdLoader {
    final Activity activity;
    final LVDOAdView view;
    final LVDOAdListener listener;
    final LVDOAdSize size;

    public AdLoader(Activity activity, LVDOAdView view, LVDOAdListener listener, LVDOAdSize size) {
        this.activity = activity;
        this.view = view;
        this.listener = listener;
        this.size = size;
    }

    public void load(String url) {
    }

    public void cancel() {
    }
}
