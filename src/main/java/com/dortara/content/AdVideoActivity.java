/*
 * Full-screen host for the ad view that the wrapper puts in the static field before starting it.
 * onCreate detaches that view from any earlier parent, makes it the whole content, hangs an
 * AdSizeUpdater on it and routes the ad's dismiss to onBackPressed, so every close goes through
 * one path.
 */
package com.dortara.content;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.elmelia.ads.lw.LVDOAdListener;
import com.elmelia.ads.lw.LVDOAdUtil;
import com.elmelia.ads.lw.LVDOAdView;
import com.elmelia.ads.lw.LVDOAdWebViewClient;

/**
 * Shows the current interstitial ad view full screen; the ad's dismiss or Back closes the ad and finishes it.
 */
public final class AdVideoActivity extends Activity {
    /** The interstitial view to show, set by the wrapper before it starts this screen */
    static LVDOAdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which is why this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // A view can have only one parent; without this, setContentView would throw when the view
        // still sits in an earlier layout.
        if (adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        setContentView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        adView.addOnLayoutChangeListener(new AdSizeUpdater(adView));
        LVDOAdUtil.setDismissListener(new Runnable() {
            @Override
            public void run() {
                onBackPressed();
            }
        });
    }

    /** Back, like every other way this screen ends, is the ad closing: its listener hears it first. */
    @Override
    public void onBackPressed() {
        LVDOAdListener listener = LVDOAdView.getAdListener(adView);
        if (listener != null) {
            listener.onAdClosed();
        }
        // finish runs even when no listener is set.
        finish();
    }

    /**
     * Shows the ad once, then sizes its web view to the whole ad view, which fills the screen.
     */
    static void handleAdSize(LVDOAdView adView) {
        WebView webView = LVDOAdView.getAdWebView(adView);
        // Nothing happens until the ad's web view exists.
        if (webView == null) {
            return;
        }
        if (!LVDOAdView.isAdShown(adView)) {
            LVDOAdWebViewClient.showAd(adView);
        }
        ViewGroup.LayoutParams params = webView.getLayoutParams();
        // setLayoutParams asks for a new layout, so it is only called when the size differs;
        // otherwise each layout change would start another.
        if (params.width != adView.getWidth() || params.height != adView.getHeight()) {
            webView.setLayoutParams(new RelativeLayout.LayoutParams(adView.getWidth(), adView.getHeight()));
        }
    }
}
