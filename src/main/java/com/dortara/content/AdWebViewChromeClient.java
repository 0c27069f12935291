/*
 * Chrome client bound to one web view, which it hides when a page asks to close its window.
 */
package com.dortara.content;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * The page's window.close() hides the web view.
 */
public final class AdWebViewChromeClient extends WebChromeClient {
    final WebView webView;

    public AdWebViewChromeClient(WebView webView) {
        this.webView = webView;
    }

    @Override
    public final void onCloseWindow(WebView window) {
        // The stored web view is hidden whatever window is passed in.
        this.webView.setVisibility(View.GONE);
    }
}
