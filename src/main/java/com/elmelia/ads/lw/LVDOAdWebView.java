/*
 * Shows non-MRAID ad HTML in a WebView sized to an ad size. The three-argument constructor sets up
 * the view once and installs LVDOAdWebViewClient and AdWebViewChromeClient. onMeasure then ignores
 * the parent's measure specs and reports the size taken from adSize. The one-argument constructor
 * leaves adSize null, so that view measures like a plain WebView.
 */
package com.elmelia.ads.lw;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.dortara.content.AdWebViewChromeClient;

public class LVDOAdWebView extends WebView {
	private static String logTag = LVDOAdWebView.class.getSimpleName();
	private LVDOAdSize adSize;
	
	public LVDOAdWebView(Context context) {
		super(context);
	}
	
	/**
	 * The context is cast to Activity for the web view client, so any other Context throws
	 * ClassCastException.
	 */
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	public  LVDOAdWebView(Context context, LVDOAdSize adSize, boolean isSimpleView) {
		super(context);
		this.adSize = adSize;
		String mDeviceName = android.os.Build.MODEL; //device name
		String mDeviceMan = android.os.Build.MANUFACTURER; //Manufacturer name
		LVDOAdUtil.log(logTag, "deviceName: " + mDeviceName);
		LVDOAdUtil.log(logTag, "deviceMan: " + mDeviceMan);
		
		setBackgroundColor(Color.BLACK);
		WebSettings settings = this.getSettings();
		settings.setPluginState(WebSettings.PluginState.ON);
		settings.setSupportMultipleWindows(false);
		settings.setJavaScriptEnabled(true);
		settings.setSavePassword(false);
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);	// Forces the use of newly html from the adserver
		settings.setAppCacheEnabled(false);
		
		// Software layering applies on API 11 and later for every manufacturer except the one
		// matched case-insensitively here, which keeps the default layer type.
		if (!mDeviceMan.equalsIgnoreCase("asus")) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		setWebViewClient(new LVDOAdWebViewClient((Activity) context, isSimpleView));
		setVerticalScrollBarEnabled(false);
		setHorizontalScrollBarEnabled(false);
		
		setWebChromeClient(new AdWebViewChromeClient(this));

	}

	/**
	 * Synchronized with onMeasure so a measure pass reads one consistent adSize; requestLayout
	 * applies the new size on the next pass.
	 */
	public synchronized void setAdSize(LVDOAdSize adSizeParam) {

		this.adSize = adSizeParam;
		this.requestLayout();

	}
	
	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		if (isInEditMode()) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else if (adSize == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {
			DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
			final float dpi = dm.density;
			int width = 0;
			int height = 0;
			// Each side is either the full display size in pixels or the dp size times density: a
			// 50 dp height at density 2.0 gives 100 px, truncated by the int cast.
			if (adSize.fullWidth) {
				width = dm.widthPixels;
			} else {
				width = (int) (adSize.getWidthDp() * dpi);
			}
			
			if (adSize.fullHeight) {
				height = dm.heightPixels;
			} else {
				height = (int) (adSize.getHeightDp() * dpi);
			}
			
			setMeasuredDimension(width, height);
		}
	}

}
