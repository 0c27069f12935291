/*
 * Exercises the LVDOAdView banner pipeline under Robolectric: a banner inflated from a layout
 * fetches its ad JSON from the server that startBackend opens, calls the impression tracker, sends
 * clicks to an external activity, runs pause or resume script as scrolling hides or reveals it,
 * and swaps in a new web view on refresh. The remaining tests cover how plists are parsed into the
 * static LVDOAppResolverData.dataMap, the ad web view's measured size, when a refresh timer is
 * used, and the query that AdUrlBuilder appends. Static helpers on LVDOAdView take the view as an
 * argument and give the tests its web view, loading flag and request URL.
 */
package com.elmelia.ads.lw;

import static com.dortara.content.ElmeliaInterstitialWrapperTest.runUntil;
import static com.dortara.content.ElmeliaInterstitialWrapperTest.startBackend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.provider.Settings;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.dortara.content.AdUrlBuilder;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import sports.balls.crash.R;

@RunWith(RobolectricTestRunner.class)
public class LVDOAdViewTest {
	/**
	 * Null in tests that never call startBackend, which is why stopBackend checks it.
	 */
	MockWebServer server;
	/**
	 * JUnit creates a new test instance for each method, so each test gets a fresh activity.
	 */
	Activity activity = Robolectric.setupActivity(Activity.class);
	/**
	 * Listener callbacks append here in the order they arrive, so the banner test can assert the
	 * full sequence.
	 */
	List<String> events = new ArrayList<>();

	@After
	public void stopBackend() throws Exception {
		if (server != null) {
			server.shutdown();
		}
	}

	@Test
	public void bannerFromLayoutLoadsShowsTracksClicksClosesAndFollowsScrolling() throws Exception {
		// The ad response carries HTML with a relative link, which the click resolves against the
		// server, and a tracker URL to which the banner appends ?event=impression.
		server = startBackend("{\"adHtml\":\"<a href='/elmelia/landing'>Ad</a>\",\"trackerUrl\":\"http://127.0.0.1:8089/elmelia/impression\"}");
		ScrollView scroll = new ScrollView(activity);
		LinearLayout column = new LinearLayout(activity);
		column.setOrientation(LinearLayout.VERTICAL);
		// Inflated with the column as parent but not attached, so it gets LinearLayout params; it
		// is then added above the filler.
		LVDOAdView adView = (LVDOAdView) activity.getLayoutInflater().inflate(R.layout.elmelia_banner, column, false);
		column.addView(adView);
		// A 2000 px filler makes the column taller than the screen, so the ScrollView can move the
		// banner partly out of view.
		column.addView(new View(activity), new LinearLayout.LayoutParams(320, 2000));
		scroll.addView(column);
		activity.setContentView(scroll);
		adView.setAdListener(new LVDOAdListener() {
			public void onAdLoaded() { events.add("loaded"); }
			public void onAdFailed(String message) { events.add(message); }
			public void onAdShown() { events.add("shown"); }
			public void onAdClosed() { events.add("closed"); }
		});
		adView.setAdClickListener(new LVDOAdClickListener() {
			public void onClick() { events.add("click"); }
			public void onPresentScreen() { }
		});
		assertEquals(Set.of("emulator", "a"), LVDOAdView.getTestDevices(adView));
		// The tracker log can arrive after the loaded callback, so the test waits for both before
		// it reads the log message.
		runUntil(() -> events.contains("loaded") && !ShadowLog.getLogsForTag("LVDOTrackerTask").isEmpty());
		assertEquals("Calling tracker :http://127.0.0.1:8089/elmelia/impression?event=impression", ShadowLog.getLogsForTag("LVDOTrackerTask").get(0).msg);
		RecordedRequest request;
		// The server also records the ad fetch, so requests are taken until the impression hit
		// appears.
		do {
			request = server.takeRequest(5, TimeUnit.SECONDS);
		} while (!request.getPath().equals("/elmelia/impression?event=impression"));

		WebView web = LVDOAdView.getAdWebView(adView);
		ShadowWebView shadow = Shadows.shadowOf(web);
		// Robolectric's WebView renders nothing, so the page-finished callback is fired by hand,
		// after which the banner is expected to be visible.
		shadow.getWebViewClient().onPageFinished(web, null);
		assertEquals(View.VISIBLE, web.getVisibility());
		// Returning true keeps the web view from navigating; the banner instead starts an activity
		// whose data is the absolute landing URL.
		assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1:8089/elmelia/landing"));
		assertEquals("http://127.0.0.1:8089/elmelia/landing", Shadows.shadowOf(activity).getNextStartedActivity().getDataString());

		// Display percentages are computed from the web view's height, which stays zero until
		// layout has run.
		runUntil(() -> web.getHeight() > 0);
		// The two asserts fit a 50 px banner: scrolling 25 px off leaves 25 of 50 = 50% showing
		// and loads the pause script, and 20 px leaves 30 of 50 = 60% and loads the resume script,
		// so the cutoff lies between those values.
		assertEquals("javascript:window.iVDOAdObject.pauseCallback()", scrollTo(scroll, 25, shadow));
		assertEquals(50, adView.getViewDisplayPercentage(adView, scroll));
		assertEquals("javascript:window.iVDOAdObject.resumeCallback()", scrollTo(scroll, 20, shadow));
		assertEquals(60, adView.getViewDisplayPercentage(adView, scroll));

		// Closing from the ad's page marks the ad closed, but the dismiss listener fires only once
		// the view regains window focus, and the ad listener never receives a closed callback.
		shadow.getWebChromeClient().onCloseWindow(web);
		LVDOAdUtil.setDismissListener(() -> events.add("dismissed"));
		assertFalse(events.contains("dismissed"));
		adView.onWindowFocusChanged(true);
		adView.stopLoading();
		assertEquals(List.of("loaded", "shown", "click", "dismissed"), events);
		assertTrue(LVDOAdView.isAdClosed(adView));

		// A refresh's ad web view takes the place of the last one.
		LVDOAdView.clearLoading(adView);
		LVDOAdView.requestAdLoad(adView, "http://127.0.0.1:8089/elmelia/ad");
		// Waits until the view holds a different web view, then checks that the old one was
		// removed rather than kept beside it.
		runUntil(() -> LVDOAdView.getAdWebView(adView) != web);
		assertEquals(1, adView.getChildCount());
	}

	@Test
	public void settingsAreKeptOnlyFromACompletePlist() throws Exception {
		// A plist dict maps keys to values: a string stays a String, and an array of integers
		// becomes a List of Integer.
		settings("<plist><dict><key>requestUrl</key><string>http://h/ad</string>"
				+ "<key>sizes</key><array><integer>50</integer><integer>90</integer></array></dict></plist>");
		assertEquals("http://h/ad", LVDOAppResolverData.getString("requestUrl"));
		assertEquals(List.of(50, 90), LVDOAppResolverData.dataMap.get("sizes"));
		// Parsed without the settings helper, so dataMap still holds the previous values; a root
		// other than plist is expected to drop them, leaving dataMap null and lookups returning
		// null.
		LVDOAppResolverData.initialize(new ByteArrayInputStream("<settings><dict></dict></settings>".getBytes()));
		assertNull(LVDOAppResolverData.dataMap);
		assertNull(LVDOAppResolverData.getString("unit.requestUrl"));
	}

	@Test
	@Config(qualifiers = "hdpi")
	public void adWebViewTakesTheSizeInDpOrTheFullWidth() {
		// At hdpi one dp is 1.5 px, so the smart banner fills the default 320 dp screen width (320
		// × 1.5 = 480 px), and its height is 50 dp × 1.5 = 75 px.
		LVDOAdWebView web = new LVDOAdWebView(activity, LVDOAdSize.SMART_BANNER, true);
		// Unspecified measure specs let the view's own size rule decide both dimensions.
		web.measure(0, 0);
		assertEquals(480, web.getMeasuredWidth());
		assertEquals(75, web.getMeasuredHeight());
	}

	@Test
	public void refreshTimerOnlyForABannerAtThirtySecondsOrMore() throws Exception {
		// With a refresh rate of 30 seconds only the banner size starts through the timer; at 29
		// the banner also loads directly.
		settings("<plist><dict><key>refreshRate</key><integer>30</integer></dict></plist>");
		assertTrue(startsOnTimer(LVDOAdSize.BANNER));
		assertFalse(startsOnTimer(LVDOAdSize.IAB_MRECT));
		// Once stopped, the banner's next start schedules a new timer.
		LVDOAdView banner = new LVDOAdView(activity, LVDOAdSize.BANNER, "unit1");
		LVDOAdView.setRequestUrl(banner, "http://127.0.0.1:9/first");
		LVDOAdView.startRefreshTask(banner, new LVDOAdRequest());
		banner.stopLoading();
		LVDOAdView.setRequestUrl(banner, "http://127.0.0.1:9/again");
		LVDOAdView.startRefreshTask(banner, new LVDOAdRequest());
		// The timer's load shows only in the log, so the test polls for the line that names the
		// second URL.
		BooleanSupplier loadedAgain = () -> ShadowLog.getLogsForTag(LVDOAdView.getLogTag()).stream()
				.anyMatch(log -> log.msg.startsWith("Loading ad from http://127.0.0.1:9/again"));
		runUntil(loadedAgain);
		banner.stopLoading();
		assertTrue(loadedAgain.getAsBoolean());
		settings("<plist><dict><key>refreshRate</key><integer>29</integer></dict></plist>");
		assertFalse(startsOnTimer(LVDOAdSize.BANNER));
	}

	/** A direct load starts at once; the timer's first load waits for the main thread. */
	boolean startsOnTimer(LVDOAdSize size) {
		LVDOAdView view = new LVDOAdView(activity, size, "unit1");
		LVDOAdView.setRequestUrl(view, "http://127.0.0.1:9/ad");
		LVDOAdView.startRefreshTask(view, new LVDOAdRequest());
		view.stopLoading();
		// stopLoading runs before the main looper does, so a timer whose first load is still
		// posted never sets the loading flag, while a direct load already has.
		return !LVDOAdView.isLoading(view);
	}

	@Test
	public void adUrlCarriesUnitSizeAgentAndPackageAndFlagsATestDevice() {
		// Robolectric's secure settings now report this ANDROID_ID, which the second request lists
		// as a test device.
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "dev1");
		LVDOAdRequest request = new LVDOAdRequest();
		request.userAgent = "UA 1";
		// An existing query (k=v) is extended with &, the space in the user agent is
		// percent-encoded as %20, and the leaderboard size is written 728x90.
		assertEquals("http://h/ad?k=v&adUnitId=u1&size=728x90&ua=UA%201&package=sports.balls.crash",
				AdUrlBuilder.buildAdUrl("u1", activity, LVDOAdSize.IAB_LEADERBOARD, "http://h/ad?k=v", request));
		request.setTestDevices(Set.of("dev1"));
		// Without a query the parameters start after ?; the matching device adds test=1 before the
		// package, and the banner size is written 320x50.
		assertEquals("http://h/ad?adUnitId=u1&size=320x50&ua=UA%201&test=1&package=sports.balls.crash",
				AdUrlBuilder.buildAdUrl("u1", activity, LVDOAdSize.BANNER, "http://h/ad", request));
	}

	static void settings(String plist) throws Exception {
		// dataMap is static and survives between tests, so it is cleared before each parse.
		LVDOAppResolverData.dataMap = null;
		LVDOAppResolverData.initialize(new ByteArrayInputStream(plist.getBytes()));
	}

	/** Scrolls and tells the scroll listeners as the next frame would. */
	static String scrollTo(ScrollView scroll, int y, ShadowWebView shadow) throws Exception {
		scroll.scrollTo(0, y);
		// Robolectric draws no frames on its own, so scroll listeners are notified through
		// ViewTreeObserver's hidden dispatch method, reached by reflection.
		Method dispatch = ViewTreeObserver.class.getDeclaredMethod("dispatchOnScrollChanged");
		dispatch.setAccessible(true);
		dispatch.invoke(scroll.getViewTreeObserver());
		// The pause or resume script shows up as the last URL loaded into the ad web view.
		return shadow.getLastLoadedUrl();
	}
}
