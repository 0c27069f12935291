/*
 * Web view client for ad web views. When a page finishes in a web view whose parent is an
 * LVDOAdView, showAd reveals the view and notifies the listener; how links are handled depends on
 * isSimpleView.
 */
package com.elmelia.ads.lw;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the ad once its page has loaded; in a simple view a link opens the browser.
 */
public class LVDOAdWebViewClient extends WebViewClient {
	private Activity activity;
	private boolean isSimpleView;

	public LVDOAdWebViewClient(Activity activity, boolean isSimpleView) {
		this.activity = activity;
		this.isSimpleView = isSimpleView;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		if (view.getParent() instanceof LVDOAdView) {
			showAd((LVDOAdView) view.getParent());
		}
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (!isSimpleView) {
			// Returning false lets the web view load the link itself.
			return false;
		}
		// Opens the link in an external activity and reports the click and the app being left;
		// returning true stops the web view from loading the link.
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		LVDOAdView.click();
		LVDOAdView.leaveApp();
		return true;
	}

	/**
	 * Makes the ad view's web view visible at the ad's size and tells the listener it is shown.
	 */
	public static void showAd(LVDOAdView adView) {
		LVDOAdView.getAdWebView(adView).setVisibility(View.VISIBLE);
		LVDOAdView.relayoutForDisplay(adView);
		LVDOAdView.markLoadComplete(adView);
		LVDOAdView.setAdShown(adView, true);
		if (adView.adListener != null) {
			adView.adListener.onAdShown();
		}
	}
}
