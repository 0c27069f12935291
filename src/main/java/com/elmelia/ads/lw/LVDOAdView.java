package com.elmelia.ads.lw;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.dortara.content.AdChromeClient;
import com.dortara.content.AdLoadRunnable;
import com.dortara.content.AdLoader;
import com.dortara.content.AdRefreshTask;
import com.dortara.content.AdRequestHandler;
import com.dortara.content.AdUrlBuilder;
import com.dortara.content.AdViewAttachListener;
import com.dortara.content.MraidCloseListener;
import com.dortara.content.MraidReadyListener;
import com.dortara.content.ScrollVisibilityListener;
import com.dortara.content.XmlAdViewAttachListener;
import com.elmelia.ads.lw.mraid.LVDOMraidView;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;

@SuppressLint("NewApi")
public class LVDOAdView extends RelativeLayout implements LVDOAd {

	private static String logTag = LVDOAdView.class.getSimpleName();

	private Activity activity;
	private String adUnitId;
	private LVDOAdSize adSize;
	// This is the webview which would actually be used to show the ad
	private WebView adWebView;
	private WebView backupWebView;
	private AdLoader adLoader;
	private Set<String> testDevices;
	private LVDOAdConfig adConfig;
	private Timer refreshTimer;
	private String requestUrl;
	private int refreshRate;
	private boolean expanded;
	private boolean errorOccurred;
	private boolean loadComplete;
	private boolean fetchComplete;
	private boolean paused;
	private boolean adClosed;
	private boolean adShown;
	/** Guards against starting a second ad load while one is in progress. */
	private boolean loading;
	/** Set once the ad config has been fetched. */
	private boolean adLoaded;
	/** Set when a dismiss is deferred until the window focus comes back. */
	boolean pendingDismiss;
	/** How the SDK was invoked; DFP mediation disables the refresh timer. */
	private LVDOConstants.LVDOInvocationType invocationType;
	
	/** Time when the ad request is initiated **/
	private long requestStartTime;
	/** Time when the ad content was loaded into the ad view **/
	private long loadEndTime;

	private boolean useTimer = false;
	/** a View to be tracked for visibility by a listener */
	private View watchedView;

	LVDOAdListener adListener;
	LVDOAdClickListener adClickListener;
	/** Forwards the static click, close, leave and present events to the current ad view */
	private static DismissListener dismissListener;

	/**
	 * Layout constructor. The context must be an Activity, since it is cast to one. adUnitId must
	 * be present and non-empty, and adSize must match one of the seven names below exactly,
	 * including case; otherwise this throws.
	 */
	public LVDOAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.requestStartTime = 0;
		this.adLoaded = false;
		this.useTimer = false;
		this.invocationType = LVDOConstants.LVDOInvocationType.LVDOInvocationDirect;
		this.loading = false;
		this.pendingDismiss = false;
		
		initLayout();
		if (context == null) {
			throw new IllegalArgumentException("Please check your context.");
		}
		dismissListener = new DismissListener(this);
		activity = (Activity) context;
		this.adUnitId = getXmlAttribute("adUnitId", attrs);
		if (this.adUnitId == null || this.adUnitId.equals("")) {
			throw new RuntimeException("Required XML attribute \"adUnitId\" missing");
		}
		// Set adSize
		String adSizeValue = getXmlAttribute("adSize", attrs);
		LVDOAdUtil.log(logTag, "adSizeValue in AttributeSet: " + adSizeValue);

		// The XML name "EXPANDABLE_BANNER_MAXVDO" maps to EXPANDABLE_BANNER_MAX_VDO. Any other
		// string, or a missing attribute, yields null and the exception below.
		this.adSize = "BANNER".equals(adSizeValue) ? LVDOAdSize.BANNER : "SMART_BANNER".equals(adSizeValue) ? LVDOAdSize.SMART_BANNER : "IAB_MRECT".equals(adSizeValue) ? LVDOAdSize.IAB_MRECT : "IAB_BANNER".equals(adSizeValue) ? LVDOAdSize.IAB_BANNER : "IAB_LEADERBOARD".equals(adSizeValue) ? LVDOAdSize.IAB_LEADERBOARD : "EXPANDABLE_BANNER_MAXVDO".equals(adSizeValue)
				? LVDOAdSize.EXPANDABLE_BANNER_MAX_VDO
				: "EXPANDABLE_BANNER".equals(adSizeValue) ? LVDOAdSize.EXPANDABLE_BANNER : null;
		if (this.adSize == null) {
			throw new RuntimeException("Attribute \"adSize\" invalid: " + adSizeValue);
		}

		this.addOnAttachStateChangeListener(new XmlAdViewAttachListener(this));

		// Check for load ad on create
		final boolean loadAdOnCreate = attrs.getAttributeBooleanValue("http://schemas.android.com/apk/lib/com.elmelia.ads.lw", "loadAdOnCreate", false);
		LVDOAdUtil.log(logTag, "loadAdOnCreate in AttributeSet: " + loadAdOnCreate);
		this.testDevices = parseTestDevices("testDevices", attrs);

		// Convert 'TEST_EMULATOR' to 'emulator'
		if (this.testDevices.contains("TEST_EMULATOR")) {
			this.testDevices.remove("TEST_EMULATOR");
			this.testDevices.add("emulator");
		}

		LVDOAdUtil.log(logTag, "mAdUnitId in AttributeSet: " + this.adUnitId);
		LVDOAdUtil.initAdUnit(this.adUnitId, context);
		if (loadAdOnCreate) {
			LVDOAdRequest adRequest = new LVDOAdRequest();
			// parseTestDevices always returns a set, so this check always passes.
			if (this.testDevices != null) {
				adRequest.setTestDevices(this.testDevices);
			}
			loadAd(adRequest);
		}
	}

	/**
	 * This constructor is used when the banner/leaderboard is created programmatically. The ad can be wrapped in a layout of the developer's choosing
	 */
	public LVDOAdView(Activity activity, LVDOAdSize adSize, String adUnitId) {
		// The view itself runs on the application context. The activity is kept separately and is
		// what the web views, loaders and URL builder receive.
		super(activity.getApplicationContext());
		this.requestStartTime = 0;
		this.adLoaded = false;
		this.useTimer = false;
		this.invocationType = LVDOConstants.LVDOInvocationType.LVDOInvocationDirect;
		this.loading = false;
		this.pendingDismiss = false;
		
		initLayout();
		
		this.activity = activity;
		this.adUnitId = adUnitId;
		this.adSize = adSize;
		if (this.activity == null) {
			throw new IllegalArgumentException("Please check your context.");
		}
		dismissListener = new DismissListener(this);

		LVDOAdUtil.initAdUnit(this.adUnitId, activity);

		this.addOnAttachStateChangeListener(new AdViewAttachListener(this));

	}

	public static String getLogTag() {
		return logTag;
	}

	/**
	 * Static accessors over the private state. Each takes the view explicitly and performs no
	 * checks.
	 */
	public static void setRequestStartTime(LVDOAdView view, long startTime) {
		view.requestStartTime = startTime;
	}

	public static void setWatchedView(LVDOAdView view, View watched) {
		view.watchedView = watched;
	}

	public static void setBackupWebView(LVDOAdView view, WebView webView) {
		view.backupWebView = webView;
	}

	/**
	 * Starts loading for the given request. A periodic timer is used only for BANNER with a
	 * refreshRate of at least 30 seconds, and never under LVDOInvocationDFPMediation; otherwise a
	 * single load is started. Any exception is logged and dropped.
	 */
	public static void startRefreshTask(LVDOAdView view, LVDOAdRequest adRequest) {
		try {

			String apiUrlString = AdUrlBuilder.buildAdUrl(view.adUnitId, view.activity, view.adSize, view.requestUrl, adRequest);
			try {
				// A missing key comes back as null, so unboxing throws and the catch below runs.
				// refreshRate then keeps its previous value, which is 0 for a new view.
				view.refreshRate = LVDOAppResolverData.getInteger("refreshRate");

			} catch (Exception e) {
				LVDOAdUtil.log(logTag, "error fetching adRefershTime from AppResolver Data");
			}
			// useTimer is set back to false only for DFP mediation, so once a view has chosen the
			// timer it keeps choosing it.
			if (view.refreshRate >= 30 && view.adSize == LVDOAdSize.BANNER) {
				view.useTimer = true;
			}
			if (view.invocationType == LVDOConstants.LVDOInvocationType.LVDOInvocationDFPMediation) {
				Log.i(logTag, "LVDOInvocationDFPMediation");
				view.useTimer = false;
			}
			if (view.useTimer) {
				// stopLoading and a detach cancel and clear refreshTimer; while it runs, later
				// calls neither reschedule nor load.
				if (view.refreshTimer == null) {
					// The first run is immediate. A refreshRate of 30 gives a period of 30000 ms.
					view.refreshTimer = new Timer();
					// refresh rate is given in seconds
					view.refreshTimer.schedule(new AdRefreshTask(view, apiUrlString), 0L, view.refreshRate * 1000);
				}
			} else {
				view.loadAdInternal(apiUrlString);
			}
		} catch (Exception ex) {
			LVDOAdUtil.log(logTag, "Error in startTimerTask");
			ex.printStackTrace();
		}

	}

	public static void setRequestUrl(LVDOAdView view, String url) {
		view.requestUrl = url;
	}

	public static void setExpanded(LVDOAdView view, boolean value) {
		view.expanded = value;
	}

	public static boolean isAdClosed(LVDOAdView view) {
		return view.adClosed;
	}

	public static boolean isPaused(LVDOAdView view) {
		return view.paused;
	}

	public static String getAdUnitId(LVDOAdView view) {
		return view.adUnitId;
	}

	public static void markLoadComplete(LVDOAdView view) {
		view.loadComplete = true;
	}

	public static WebView getAdWebView(LVDOAdView view) {
		return view.adWebView;
	}

	public static Set getTestDevices(LVDOAdView view) {
		return view.testDevices;
	}

	public static boolean isErrorOccurred(LVDOAdView view) {
		return view.errorOccurred;
	}

	public static void requestAdLoad(LVDOAdView view, String apiUrlString) {
		view.loadAdInternal(apiUrlString);
	}

	public static void setAdShown(LVDOAdView view, boolean value) {
		view.adShown = value;
	}

	public static boolean isFetchComplete(LVDOAdView view) {
		return view.fetchComplete;
	}

	public static void clearLoading(LVDOAdView view) {
		view.loading = false;
	}

	public static void relayoutForDisplay(LVDOAdView view) {
		view.relayoutAd(true);
	}

	public static boolean isAdShown(LVDOAdView view) {
		return view.adShown;
	}

	public static void markErrorOccurred(LVDOAdView view) {
		view.errorOccurred = true;
	}

	static void markPendingDismiss(LVDOAdView view) {
		view.pendingDismiss = true;
	}

	public static void markFetchComplete(LVDOAdView view) {
		view.fetchComplete = true;
	}

	public static void markPaused(LVDOAdView view) {
		view.paused = true;
	}

	public static boolean isExpanded(LVDOAdView view) {
		return view.expanded;
	}

	public static void markAdClosed(LVDOAdView view) {
		view.adClosed = true;
	}

	public static LVDOAdSize getAdSize(LVDOAdView view) {
		return view.adSize;
	}

	public static boolean isLoading(LVDOAdView view) {
		return view.loading;
	}

	public static boolean isLoadComplete(LVDOAdView view) {
		return view.loadComplete;
	}

	public static WebView getBackupWebView(LVDOAdView view) {
		return view.backupWebView;
	}

	public static Activity getActivity(LVDOAdView view) {
		return view.activity;
	}

	public static LVDOAdListener getAdListener(LVDOAdView view) {
		return view.adListener;
	}

	/**
	 * This characteristically gets called if we're invoked from a layout
	 * 
	 * @param name
	 *            XML attribute name, without the leading schema path
	 * @param attrs
	 *            set of attributes
	 * @return XML attribute value, or null if not present
	 */
	private static String getXmlAttribute(String name, AttributeSet attrs) {
		String attr = attrs.getAttributeValue("http://schemas.android.com/apk/lib/com.elmelia.ads.lw", name);
		return attr;
	}

	private void initLayout() {
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		setBackgroundColor(Color.BLACK);
	}

	/**
	 * Starts loading the ad unless a load is already in progress.
	 * 
	 * @param apiUrlString
	 *            - url that would be called to render an ad on webview.
	 */
	private void loadAdInternal(String apiUrlString) {
		// loading stays true until clearLoading is called, so further calls are ignored while a
		// load is in progress.
		if (!loading) {
			loading = true;
			adLoader = new AdLoader(activity, this, adListener, adSize);
			adLoader.load(apiUrlString);
		}
	}

	/**
	 * Splits a comma-separated attribute, trims each id and drops empties and duplicates: " a,
	 * ,b,a" gives {a, b}. A missing attribute gives an empty set, never null.
	 */
	private static Set<String> parseTestDevices(String attrName, AttributeSet attrs) {
		String testDevicesString = getXmlAttribute(attrName, attrs);
		LVDOAdUtil.log(logTag, "testDevices in AttributeSet: " + testDevicesString);
		Set<String> testDevices = new HashSet<String>();
		if (testDevicesString != null) {
			String[] trimmedIds = testDevicesString.split(",");
			for (String deviceId : trimmedIds) {
				deviceId = deviceId.trim();
				if (deviceId.length() != 0) {
					testDevices.add(deviceId);
				}
			}
		}
		return testDevices;
	}

	// Public interface
	@Override
	public void loadAd(final LVDOAdRequest adRequest) {

		// add userAgent to the adRequest
		WebView wView = new WebView(activity);
		String userAgent = wView.getSettings().getUserAgentString();
		if (adRequest != null) {
			adRequest.userAgent = userAgent;
		}

		final AdLoadRunnable adLoadRunnable = new AdLoadRunnable(this, adRequest, new AdRequestHandler(activity, this, adListener));
		Thread thread = new Thread(adLoadRunnable);
		thread.start();
	}

	@Override
	public boolean isReady() {
		// Set once an ad config has been fetched and never cleared in this class.
		return adLoaded;
	}

	@Override
	public void setAdListener(LVDOAdListener listener) {
		adListener = listener;
	}

	@Override
	public void stopLoading() {

		if (refreshTimer != null) {
			refreshTimer.cancel();
			refreshTimer = null;
		}
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		// false keeps the ad's current height. Before an ad web view exists, the resulting
		// exception is caught inside relayoutAd.
		relayoutAd(false);
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onDetachedFromWindow() {
		LVDOAdUtil.log(logTag, "AdView detached from window");

		// Destroys the ad web view and stops the timer and any running load. The web view and
		// loader fields still point at these objects afterwards.
		if (adWebView != null) {
			adWebView.destroy();
		}
		// Clean up
		stopLoading();
		if (adLoader != null) {
			adLoader.cancel();
		}
		super.onDetachedFromWindow();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// A close raised while another screen had focus is handled here, once this window regains
		// focus.
		if (hasFocus && this.pendingDismiss) {
			onDismissed();
		}
		if (hasFocus && watchedView != null) {
			View parent = getViewParent(watchedView);
			// Resume is sent only when the watched view is shown and more than 50% of it is
			// visible inside its scrolling parent. With no watched view, regaining focus sends
			// nothing.
			if (adWebView != null && watchedView.isShown() && getViewDisplayPercentage(watchedView, parent) > 50) {

				// These callbacks need the loaded ad HTML to define window.iVDOAdObject.
				adWebView.loadUrl("javascript:window.iVDOAdObject.resumeCallback()");
			}
		} else if (adWebView != null && !hasFocus) {
			adWebView.loadUrl("javascript:window.iVDOAdObject.pauseCallback()");
		}
		super.onWindowFocusChanged(hasFocus);
	}

	public void pauseMediaPlayer() {
		if (adWebView != null)
			adWebView.loadUrl("javascript:window.iVDOAdObject.pauseCallback()");
	}

	public void setAdClickListener(LVDOAdClickListener adClickListener) {
		this.adClickListener = adClickListener;
	}
	
	/**
	 * Builds a fresh ad web view for the fetched config, sizes it, adds it hidden and loads the ad
	 * HTML. Each call replaces the previous web view, which is removed and destroyed.
	 */
	public final void onAdConfigFetched(LVDOAdConfig adConfigParam) {
		LVDOAdUtil.log(logTag, "doAfterFetchAd called in AdView, adConfig is: " + adConfigParam);
		if (adWebView != null) {
			removeView(adWebView);
			adWebView.destroy();
		}
		// Keep the config for later reference.
		adLoaded = true;
		adConfig = adConfigParam;

		// Find the selected ad and load its HTML in the adSurface webView
		// loading stays true after this; it is cleared only through clearLoading.
		loading = true;
		// MRAID ads get an MRAID view. IAB_MRECT gets an interstitial placement with expansion
		// disabled and the close button left to the ad.
		if (this.adConfig.isMraid) {
			if (adSize != LVDOAdSize.IAB_MRECT) {
				adWebView = new LVDOMraidView(activity, true);
				final LVDOMraidView mAdWebViewMraidView = (LVDOMraidView) adWebView;
				mAdWebViewMraidView.setOnReadyListener(new MraidReadyListener(this));
			} else {
				adWebView = new LVDOMraidView(activity, LVDOMraidView.ExpansionStyle.DISABLED, LVDOMraidView.NativeCloseButtonStyle.AD_CONTROLLED, LVDOMraidView.PlacementType.INTERSTITIAL, true); // Default is Interstitial for the IAB_MRECT ad unit size
			}

			adWebView.setId(getId());
			adWebView.setTag(getTag());

			// Layout params are set before addView, so the view is added already sized.
			relayoutAd(false);
			WebSettings settings = adWebView.getSettings();
			settings.setJavaScriptEnabled(true);
			settings.setCacheMode(WebSettings.LOAD_NO_CACHE);	// Forces the use of newly html from the adserver
			
			addView(adWebView);
			final LVDOMraidView mraidView = (LVDOMraidView) adWebView;
			mraidView.setOnCloseListener(new MraidCloseListener(this));
		} else {
			adWebView = new LVDOAdWebView(activity, adSize, true);
			LVDOAdUtil.log(logTag, "mAdWebView: " + adWebView);
			
			relayoutAd(false);
			addView(adWebView);
		}

		// Nothing in this method makes the ad visible again.
		adWebView.setVisibility(View.GONE); // Initial visibility of ad content is gone.

		adWebView.setWebChromeClient(new AdChromeClient(this));

		if (this.adConfig.isMraid) {
			LVDOAdUtil.log(logTag, "Loading ad in mraid webView");
			LVDOMraidView mraidView = (LVDOMraidView) adWebView;
			mraidView.loadHtmlData(this.adConfig.adHtml);
		} else {
			LVDOAdUtil.log(logTag, "Loading ad in simple webView");
			adWebView.loadDataWithBaseURL(null, this.adConfig.adHtml, "text/html", "UTF-8", null);
		}

		// If setRequestStartTime was not called, requestStartTime is 0 and the logged duration is
		// the whole epoch time. Both times are reset afterwards, so each request is measured from
		// its own start.
		this.loadEndTime = System.currentTimeMillis();

		long diff = (loadEndTime - requestStartTime);
		long diffSeconds = diff / 1000;

		Log.i(logTag, "Total execution time to load ad is: " + diffSeconds + " sec (" + diff + " ms )");

		this.loadEndTime = 0;
		this.requestStartTime = 0;
	}

	/**
	 * Sizes the ad web view from adSize in dp times display density. With showAdOnLoad false, an
	 * existing height is kept. With true, or with no params yet, the size's own height is used and
	 * the ad is centred. Any exception, including one from a null adWebView, is printed and
	 * ignored.
	 */
	private void relayoutAd(boolean showAdOnLoad) {
		try {
			DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
			float dpi = dm.density;
			float deviceWidth = dm.widthPixels; // This is the available width for the Ad to be rendered
			LVDOAdUtil.log(logTag, "deviceWidth: " + deviceWidth);
			// Left margin that centres the ad in a FrameLayout: a 720 px screen and a 300 dp ad at
			// density 2 give (720 - 600) / 2 = 60 px. The value is negative when the ad is wider
			// than the screen, and then no margin is set.
			float requiredPadding = (deviceWidth - adSize.getWidthDp() * dpi) / 2;
			LayoutParams params = null;
			FrameLayout.LayoutParams fsParams = null;
			ViewGroup.LayoutParams testViewParams = adWebView.getLayoutParams();
			int requiredHeight = (int) (adSize.getHeightDp() * dpi);
			if (testViewParams != null && !showAdOnLoad) {
				requiredHeight = adWebView.getLayoutParams().height;
				testViewParams.height = requiredHeight;
				if (adWebView.getParent() instanceof FrameLayout) {
					fsParams = new FrameLayout.LayoutParams((int) (adSize.getWidthDp() * dpi), requiredHeight);
					if (requiredPadding > 0) {

						fsParams.setMargins((int) requiredPadding, 0, 0, 0);
					}
					adWebView.setLayoutParams(fsParams);

				} else {
					params = new RelativeLayout.LayoutParams((int) (adSize.getWidthDp() * dpi), requiredHeight);
					params.addRule(RelativeLayout.CENTER_HORIZONTAL);
					adWebView.setLayoutParams(testViewParams);
				}

			} else {
				params = new RelativeLayout.LayoutParams((int) (adSize.getWidthDp() * dpi), requiredHeight);
				params.addRule(RelativeLayout.CENTER_IN_PARENT);
				adWebView.setLayoutParams(params);
			}
			// Inside a RelativeLayout, this view is resized to full width and exactly the ad's
			// height.
			if (getParent() instanceof RelativeLayout) {
				setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, requiredHeight));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Clears the deferred dismiss and notifies the dismiss listener.
	 */
	private synchronized void onDismissed() {
		// The flag is cleared before notifying, so a close raised during the notification stays
		// pending for the next focus gain.
		this.pendingDismiss = false;
		LVDOAdUtil.dismissListener();
	}

	/**
	 * Tracks visibility only when the view has a ScrollView or ListView ancestor; otherwise
	 * nothing is attached. Each call adds another scroll listener.
	 */
	public void setViewListener(View view) {
		if (view != null) {
			final View parent = getViewParent(view);

			if (parent instanceof ScrollView || parent instanceof ListView) {

				Log.e("inside scroll change listener", "parent:" + parent);
				parent.getViewTreeObserver().addOnScrollChangedListener(new ScrollVisibilityListener(this, view, parent));
			}

		}

	}

	/**
	 * Percentage of currentView's area that is visible, truncated: a 100x200 view with 100x120
	 * visible gives 12000 / 20000 = 60. Returns 0 when nothing is visible.
	 */
	public int getViewDisplayPercentage(View currentView, View parent) {
		int viewVisibleArea = 0;
		final Rect viewVisibleRect = new Rect();

		if (parent != null) {
			parent.getHitRect(viewVisibleRect);
		}

		// Find the area of the view currently visible on screen
		if (currentView.getLocalVisibleRect(viewVisibleRect)) {
			// Based on the visible rect, work out how much of the view is
			// visible on screen
			int currentViewArea = currentView.getHeight() * currentView.getWidth();
			int intersectionTarget = viewVisibleRect.height() * viewVisibleRect.width();
			double percentage = ((intersectionTarget / (double) currentViewArea) * 100);
			viewVisibleArea = (int) percentage;
		}

		return viewVisibleArea;
	}

	/**
	 * Returns the nearest ScrollView or ListView ancestor, or null when there is none.
	 */
	public View getViewParent(View view) {
		ViewParent parent = view.getParent();
		while (parent != null) {

			if (parent instanceof ScrollView || parent instanceof ListView) {
				Log.e("taylor", "inside Scroll/List:" + parent);
				// end the loop
				break;
			}
			parent = parent.getParent();
			Log.e("taylor", "inside getViewParent:" + parent);
		}

		return (View) parent;
	}

	/**
	 * These static entry points do nothing before any view exists or after the last constructed
	 * view has been collected.
	 */
	public static void click() {
		if (dismissListener != null) {
			dismissListener.onClick();
		}
	}

	public static void close() {
		if (dismissListener != null) {
			dismissListener.dismiss();
		}
	}

	public static void leaveApp() {
		if (dismissListener != null) {
			dismissListener.leaveApp();
		}
	}

	public static void present() {
		if (dismissListener != null) {
			dismissListener.presentScreen();
		}
	}

	/**
	 * Holds the view weakly, so the static field does not keep the view and its activity alive.
	 */
	private static class DismissListener {

		private final WeakReference<LVDOAdView> adViewReference;

		DismissListener(LVDOAdView adView) {
			this.adViewReference = new WeakReference<LVDOAdView>(adView);

		}

		public void onClick() {
			LVDOAdView adView = adViewReference.get();
			if (adView != null) {
				if (adView.adClickListener != null) {
					adView.adClickListener.onClick();
				}
			}
		}

		/**
		 * Only sets a flag; the dismiss is handled once the window focus comes back.
		 */
		public void dismiss() {
			LVDOAdView adView = adViewReference.get();
			if (adView != null) {
				// Repeated closes before focus returns collapse into one dismiss.
				if (!adView.pendingDismiss) {
					adView.pendingDismiss = true;
				}
			}	

		}

		public void leaveApp() {

		}

		public void presentScreen() {
			LVDOAdView adView = adViewReference.get();
			if (adView != null) {
				if (adView.adClickListener != null) {
					adView.adClickListener.onPresentScreen();
				}
			}
		}
	}

	/*
	 * Call this method only if you have overriden the LVDOInvocationType with LVDOInvocationDFPMediation. Otherwise this method does not have any significance.
	 */
	public void setSDKInvocationType(LVDOConstants.LVDOInvocationType type) {
		// Must be set before startRefreshTask runs for the timer to be suppressed.
		this.invocationType = type;
	}

	protected LVDOConstants.LVDOInvocationType getSDKInvocationType() {
		return this.invocationType;
	}

}// End AdView class
