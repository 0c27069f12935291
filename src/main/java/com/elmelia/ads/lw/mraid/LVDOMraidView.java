package com.elmelia.ads.lw.mraid;

import android.app.Activity;
import android.webkit.WebView;

/**
 * Web view that runs MRAID ads.
 */
public class LVDOMraidView extends WebView {
	public enum ExpansionStyle { ENABLED, DISABLED }

	public enum NativeCloseButtonStyle { ALWAYS_VISIBLE, ALWAYS_HIDDEN, AD_CONTROLLED }

	public enum PlacementType { INLINE, INTERSTITIAL }

	public interface OnReadyListener {
		void onReady(LVDOMraidView view);
	}

	public interface OnCloseListener {
		void onClose(LVDOMraidView view);
	}

	public LVDOMraidView(Activity activity, boolean isSimpleView) {
		this(activity, ExpansionStyle.ENABLED, NativeCloseButtonStyle.AD_CONTROLLED, PlacementType.INLINE, isSimpleView);
	}

	public LVDOMraidView(Activity activity, ExpansionStyle expansionStyle, NativeCloseButtonStyle closeButtonStyle, PlacementType placementType, boolean isSimpleView) {
		super(activity);
	}

	public void setOnReadyListener(OnReadyListener listener) {
	}

	public void setOnCloseListener(OnCloseListener listener) {
	}

	public void loadHtmlData(String html) {
	}
}
