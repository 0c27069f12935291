/*
 * Reacts to the MRAID view's close in a fixed order: the ad view is marked closed, the MRAID view
 * hidden, the ad listener told, then LVDOAdUtil.dismissListener called.
 */
package com.dortara.content;

import android.view.View;

import com.elmelia.ads.lw.LVDOAdListener;
import com.elmelia.ads.lw.LVDOAdUtil;
import com.elmelia.ads.lw.LVDOAdView;
import com.elmelia.ads.lw.mraid.LVDOMraidView;

/**
 * An MRAID ad closed itself: it is hidden, the listener hears it and the interstitial screen (if
 * any) is dismissed.
 */
public final class MraidCloseListener implements LVDOMraidView.OnCloseListener {
    final LVDOAdView view;

    public MraidCloseListener(LVDOAdView view) {
        this.view = view;
    }

    @Override
    public final void onClose(LVDOMraidView mraidView) {
        LVDOAdView.markAdClosed(this.view);
        mraidView.setVisibility(View.GONE);
        LVDOAdListener listener = LVDOAdView.getAdListener(this.view);
        // With no listener set, only the marking, hiding and dismiss call happen.
        if (listener != null) {
            listener.onAdClosed();
        }
        LVDOAdUtil.dismissListener();
    }
}
