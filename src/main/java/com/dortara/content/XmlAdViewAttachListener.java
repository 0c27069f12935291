/*
 * Adds no behaviour of its own; the constructor only hands the ad view to AdViewAttachListener.
 */
package com.dortara.content;

import com.elmelia.ads.lw.LVDOAdView;

/**
 * The attach listener of an ad view inflated from a layout; it does what AdViewAttachListener does.
 */
public final class XmlAdViewAttachListener extends AdViewAttachListener {

    public XmlAdViewAttachListener(LVDOAdView view) {
        super(view);
    }
}
