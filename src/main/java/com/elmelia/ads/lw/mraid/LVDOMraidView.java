/*
 * A JavaScript-enabled web view that puts a script defining a minimal mraid object in front of the
 * ad HTML. When the page finishes, it runs mraid.fireReady() and calls the ready listener. The
 * page's mraid.close() reaches close() here through the "mraidBridge" interface, which posts the
 * close listener onto the main thread. Listeners must be set before the page finishes loading to
 * be heard.
 */
package com.elmelia.ads.lw.mraid;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.elmelia.ads.lw.LVDOAdWebViewClient;

/**
 * Web view that runs MRAID ads: the page gets a small mraid object (ready event, close(), state and
 * placement type); ready and close reach the listeners.
 */
public class LVDOMraidView extends WebView {
	public enum ExpansionStyle { ENABLED, DISABLED }

	public enum NativeCloseButtonStyle { AD_CONTROLLED }

	public enum PlacementType { INLINE, INTERSTITIAL }

	public interface OnReadyListener {
		void onReady(LVDOMraidView view);
	}

	public interface OnCloseListener {
		void onClose(LVDOMraidView view);
	}

	/**
	 * The %s takes the lowercased placement name, e.g. "inline". getState() reads 'loading' until
	 * fireReady sets 'default', and close() sets 'hidden' before calling into Java.
	 */
	private static final String BRIDGE = "<script>var mraid={state:'loading',placementType:'%s',readyListeners:[],"
			+ "getState:function(){return mraid.state;},getPlacementType:function(){return mraid.placementType;},"
			+ "addEventListener:function(e,f){if(e=='ready')mraid.readyListeners.push(f);},"
			+ "close:function(){mraid.state='hidden';mraidBridge.close();},"
			+ "fireReady:function(){mraid.state='default';mraid.readyListeners.forEach(function(f){f();});}};</script>";

	private PlacementType placementType;
	private OnReadyListener readyListener;
	private OnCloseListener closeListener;

	public LVDOMraidView(Activity activity, boolean isSimpleView) {
		this(activity, ExpansionStyle.ENABLED, NativeCloseButtonStyle.AD_CONTROLLED, PlacementType.INLINE, isSimpleView);
	}

	public LVDOMraidView(Activity activity, ExpansionStyle expansionStyle, NativeCloseButtonStyle closeButtonStyle, PlacementType placementType, boolean isSimpleView) {
		super(activity);
		this.placementType = placementType;
		getSettings().setJavaScriptEnabled(true);
		addJavascriptInterface(this, "mraidBridge");
		// This override replaces the parent's onPageFinished, so showAd is not called for this
		// view; link handling stays with LVDOAdWebViewClient.
		setWebViewClient(new LVDOAdWebViewClient(activity, isSimpleView) {
			@Override
			public void onPageFinished(WebView view, String url) {
				// Queues the page's ready listeners. The Java ready listener is called right
				// after, without waiting for the script.
				loadUrl("javascript:mraid.fireReady()");
				if (readyListener != null) {
					readyListener.onReady(LVDOMraidView.this);
				}
			}
		});
	}

	public void setOnReadyListener(OnReadyListener listener) {
		readyListener = listener;
	}

	public void setOnCloseListener(OnCloseListener listener) {
		closeListener = listener;
	}

	public void loadHtmlData(String html) {
		// The BRIDGE script comes first, so mraid exists before the ad's own scripts run.
		loadDataWithBaseURL(null, String.format(BRIDGE, placementType.name().toLowerCase()) + html, "text/html", "UTF-8", null);
	}

	/** Called by the page's mraid.close(), on the web view's script thread */
	@JavascriptInterface
	public void close() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (closeListener != null) {
					closeListener.onClose(LVDOMraidView.this);
				}
			}
		});
	}
}
