package com.elmelia.ads.lw;

import android.app.Activity;
import android.webkit.WebViewClient;

/**
 * Shows the ad once its page has loaded.
 */
public class LVDOAdWebViewClient extends WebViewClient {
	public LVDOAdWebViewClient(Activity activity, boolean isSimpleView) {
	}
}
