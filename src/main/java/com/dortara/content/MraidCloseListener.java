package com.dortara.content;

import com.elmelia.ads.lw.LVDOAdView;
import com.elmelia.ads.lw.mraid.LVDOMraidView;

/**
 * An MRAID ad closed itself.
 */
public final class MraidCloseListener implements LVDOMraidView.OnCloseListener {
    final LVDOAdView view;

    public MraidCloseListener(LVDOAdView view) {
        this.view = view;
    }

    @Override
    public final void onClose(LVDOMraidView mraidView) {
    }
}
