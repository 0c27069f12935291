/*
 * Drives an "elmelia" ad entry from config text through loading and showing against a local stub
 * backend. startBackend serves files under stubs/backend by request path. runUntil alternates real
 * sleeps with main-looper idling so that network threads and what they post both progress. The
 * test checks the requested ad size, the full-screen layout, and the start, complete, close order
 * when Back closes the ad. A second screen must then close without any event repeating.
 */
package com.dortara.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.elmelia.ads.lw.LVDOAdView;
import com.elmelia.ads.lw.LVDOAppResolverData;
import com.elmelia.ads.lw.mraid.LVDOMraidView;

import java.net.BindException;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.welrora.ads.AdEventListener;
import net.welrora.ads.AdsManager;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class ElmeliaInterstitialWrapperTest {
    MockWebServer server;

    /** Serves stubs/backend on 127.0.0.1:8089; adJson, if given, for /elmelia/ad. */
    public static MockWebServer startBackend(final String adJson) throws Exception {
        // Clears static data a previous test may have left on LVDOAppResolverData.
        LVDOAppResolverData.dataMap = null;
        for (int attempt = 0; ; attempt++) {
            MockWebServer server = new MockWebServer();
            server.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                    String path = request.getRequestUrl().encodedPath();
                    try {
                        // adJson replaces only /elmelia/ad. Any other path is read from the
                        // matching file, e.g. /vast.xml from stubs/backend/vast.xml.
                        return new MockResponse().setBody(adJson != null && path.equals("/elmelia/ad") ? adJson
                                : new String(Files.readAllBytes(Paths.get("stubs/backend" + path))));
                    } catch (Exception e) {
                        // A missing or unreadable file answers 404 rather than failing the
                        // dispatcher.
                        return new MockResponse().setResponseCode(404);
                    }
                }
            });
            try {
                // The fixed port matches the URLs the code under test calls. A bind failure is
                // retried every 2 s for attempts 0 to 30, about a minute, while another test's
                // server still holds the port.
                server.start(InetAddress.getByName("127.0.0.1"), 8089);
                return server;
            } catch (BindException e) {
                if (attempt == 30) {
                    throw e;
                }
                Thread.sleep(2000);
            }
        }
    }

    /** Real time for the network threads while the main looper runs what they post. */
    public static void runUntil(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of 20 ms, about ten seconds. It returns quietly on timeout, so
        // callers assert afterwards.
        for (int t = 0; t < 500 && !done.getAsBoolean(); t++) {
            Thread.sleep(20);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    @After
    public void stopBackend() throws Exception {
        // Null when startBackend threw before assigning.
        if (server != null) {
            server.shutdown();
        }
    }

    @Test
    public void elmeliaEntryLoadsAndShowsFullScreenUntilTheAdCloses() throws Exception {
        server = startBackend(null);
        Activity activity = Robolectric.setupActivity(Activity.class);
        AdsManager manager = AdsManager.getInstance();
        // A fresh list puts the single config entry at index 0.
        manager.adList = new ArrayList<>();
        // Chance 1 and active true make the entry always eligible.
        new AdConfigReader(manager, "{\"ads\":[{\"type\":\"elmelia\",\"network\":\"elmelia\",\"configId\":\"elmelia\","
                + "\"active\":true,\"chance\":1,\"adUnitId\":\"unit1\"}]}", activity, new HashMap()).run();
        final ElmeliaInterstitialWrapper wrapper = (ElmeliaInterstitialWrapper) manager.adList.get(0);
        manager.loadAds(activity, null);
        // The wrapper joins candidates only after its ad has loaded.
        runUntil(() -> manager.candidates.contains(wrapper));
        assertTrue(manager.candidates.contains(wrapper));
        String path;
        do { // posts that an earlier test left under way may come first
            path = server.takeRequest().getPath();
        } while (!path.startsWith("/elmelia/ad"));
        // The ad request asks for a 300x250 size.
        assertTrue(path.contains("size=300x250"));

        final List<String> events = new ArrayList<>();
        manager.loading = true; // as the level end sets it before the ad shows
        wrapper.showAd(new AdEventListener() {
            public void onStart() { events.add("start"); }
            public void onAdClose() { events.add("close"); }
            public void onAdComplete() { events.add("complete"); }
            public void onAdError(String message) { events.add(message); }
            public void onAdClick() { }
        });
        // showAd launches AdVideoActivity by intent, which Robolectric records instead of
        // starting. The screen is built from that intent.
        Intent shown = Shadows.shadowOf(activity).getNextStartedActivity();
        AdVideoActivity screen = Robolectric.buildActivity(AdVideoActivity.class, shown).setup().get();
        LVDOMraidView mraid = (LVDOMraidView) LVDOAdView.getAdWebView(wrapper.adView);
        runUntil(() -> events.contains("start"));
        assertEquals(View.VISIBLE, mraid.getVisibility());
        View content = screen.findViewById(android.R.id.content);
        // The MRAID view is sized to the screen's whole content area.
        assertEquals(content.getWidth(), mraid.getLayoutParams().width);
        assertEquals(content.getHeight(), mraid.getLayoutParams().height);

        screen.onBackPressed(); // Back closes the ad as its own close does
        runUntil(() -> events.contains("close"));
        // complete is reported before close, and each only once.
        assertEquals(List.of("start", "complete", "close"), events);
        // The flag set before showAd is cleared when the ad closes.
        assertFalse(manager.loading);
        assertTrue(screen.isFinishing());

        // A second screen from the same intent is closed by the view's own close. The unchanged
        // events list shows no listener is called again.
        AdVideoActivity again = Robolectric.buildActivity(AdVideoActivity.class, shown).setup().get();
        mraid.close();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, mraid.getVisibility());
        assertTrue(again.isFinishing());
        assertEquals(List.of("start", "complete", "close"), events);
    }
}
