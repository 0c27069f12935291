package net.welrora.ads;

import static net.welrora.ads.AdsManagerJobsTest.ad;
import static net.welrora.ads.AdsManagerJobsTest.adapter;
import static net.welrora.ads.AdsManagerJobsTest.events;
import static net.welrora.ads.AdsManagerJobsTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;

import com.dortara.content.AdColonyAdapter;
import com.dortara.content.AdConfigLoader;
import com.dortara.content.AdConfigLoader2;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules the ad jobs rest on: the polling ramp, the weighted pick, sequential loading and the
 * config's failures.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsManagerRulesTest {
    AdsManager manager;
    Activity activity;

    /** Never ready; notes when each check ran. */
    static class NeverReady extends AdWrapper {
        final List<Long> checks = new ArrayList<>();

        NeverReady(Activity activity, double chance) throws Exception {
            super(activity);
            loadParams(new JSONObject().put("active", true).put("chance", chance));
        }

        public void initSdk(Activity activity) { }
        public boolean loadParams(JSONObject params) { return parseConfig(params, "never", "never"); }
        public boolean isReady() { checks.add(SystemClock.uptimeMillis()); return false; }
        public void play() { }
    }

    @Before
    public void setUp() throws Exception {
        manager = AdsManagerJobsTest.freshManager();
        activity = Robolectric.setupActivity(Activity.class);
    }

    @Test
    public void pollingFollowsTheRampAndGivesUpAfterMaxChecks() throws Exception {
        NeverReady ad = new NeverReady(activity, 1);
        ad.initialize(available -> events.add("available " + available));
        long start = SystemClock.uptimeMillis();
        ad.startAdRequest(activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

        List<Long> offsets = new ArrayList<>();
        for (long check : ad.checks) {
            offsets.add(check - start);
        }
        assertEquals(Arrays.asList(0L, 150L, 650L, 2650L, 4650L), offsets);
        assertEquals(Arrays.asList("available false"), events);
    }

    @Test
    public void selectAdPicksByChanceAndRemovesThePick() throws Exception {
        NeverReady rare = new NeverReady(activity, 1);
        NeverReady common = new NeverReady(activity, 3);
        int commonPicks = 0;
        for (int i = 0; i < 4000; i++) {
            manager.candidates = new ArrayList<AdWrapper>(Arrays.asList(rare, common));
            manager.selectAd();
            assertNotSame(manager.selectedAd, manager.candidates.get(0));
            commonPicks += manager.selectedAd == common ? 1 : 0;
        }
        assertEquals(0.75, commonPicks / 4000.0, 0.05);
    }

    @Test
    public void sequentialLoadingFallsThroughFailuresAndStopsAtTheFirstReadyAd() throws Exception {
        AdColonyAdapter empty = adapter(activity, ad("empty", "app1", "otherZone"));
        AdColonyAdapter filled = adapter(activity, ad("filled", "app1", "zone1"));
        AdColonyAdapter spare = adapter(activity, ad("spare", "app1", "zone1"));
        filled.initSdk(activity);
        manager.adList = Arrays.asList(empty, filled, spare);
        manager.sequential = true;
        manager.loadAds(activity, null);
        idle();

        assertEquals(Arrays.asList("load 100", "request 200 filled"), events);
        assertFalse(AdWrapper.isRequested(spare));
    }

    @Test
    public void configFailuresAreReportedAndBadEntriesSkipped() throws Exception {
        manager.adList = new ArrayList<>();
        new AdConfigLoader2(manager, "not json", activity, new HashMap()).run();
        String ads = "[{'type':'adcolony','active':true}, {'type':'adcolony','active':false,'chance':1}, {'type':'other'}, " + ad("good", "app1", "zone1") + "]";
        new AdConfigLoader2(manager, "{'ads':" + ads.replace('\'', '"') + "}", activity, new HashMap()).run();

        assertTrue(events.get(0).startsWith("error "));
        assertEquals(Arrays.asList("init 300"), events.subList(1, 2));
        assertEquals("good", manager.adList.get(0).network);
        assertEquals(1, manager.adList.size());
        assertEquals(900000L, manager.minDelay);
        assertTrue(manager.sequential);

        MockWebServer server = AdsManagerJobsTest.startServer();
        try {
            server.enqueue(new MockResponse().setResponseCode(404));
            new AdConfigLoader(manager, activity).run();
            AdsManagerJobsTest.waitFor("error Ad config request failed: 404");
        } finally {
            server.shutdown();
        }
    }
}
