/*
 * Tests AdsManager, the singleton that fetches an ad config from a server on port 8089, builds an
 * AdWrapper for each configured entry, initialises and loads them, and shows one when
 * FrozenBubble's handler reports a level end. Recorder writes every init, load, request and ad
 * callback into events as a short string, so tests can assert the exact order. setUp nulls the
 * static singletons by reflection so each test starts from a fresh manager. NeverReady is a
 * wrapper that is never ready and logs when it was polled, and is used to observe the polling
 * schedule and weighted selection.
 */
package net.welrora.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;

import com.androidtools.LocationHelper;
import com.dortara.content.AdColonyAdapter;
import com.dortara.content.AdConfigLoader;
import com.dortara.content.AdConfigReader;
import com.dortara.content.HttpClientFactory;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import sports.balls.crash.GameActivity;
import sports.balls.crash.util.FrozenBubble;

@RunWith(RobolectricTestRunner.class)
public class AdsManagerTest {
    /**
     * Each recorder callback appends a short string here; tests compare the whole list or slices
     * of it, so order matters.
     */
    final List<String> events = new ArrayList<>();
    MockWebServer server;
    AdsManager manager;
    Activity activity;
    /**
     * Set by launch; null in tests that never start the game.
     */
    ActivityController<FrozenBubble> launched;

    /**
     * One object serves as the init, load and ad listener; an ad request reported with an empty
     * network name still leaves a trailing space, as in "request 200 ".
     */
    class Recorder implements InitSdksListener, LoadListener, AdEventListener {
        public void onError(String message) { events.add("error " + message); }
        public void onInitResult(int code) { events.add("init " + code); }
        public void onLoadResult(int code) { events.add("load " + code); }
        public void onAdRequestResult(int code, String network) { events.add("request " + code + " " + network); }
        public void onStart() { events.add("start"); }
        public void onAdComplete() { events.add("complete"); }
        public void onAdClose() { events.add("close"); }
        public void onAdError(String message) { events.add("adError " + message); }
        public void onAdClick() { }
    }

    /**
     * An ad that never becomes ready and records each poll time, used to check the polling ramp
     * and weighted selection without any SDK.
     */
    static class NeverReady extends AdWrapper {
        final List<Long> checks = new ArrayList<>();

        NeverReady(Activity activity, double chance) throws Exception {
            super(activity);
            // The chance given here is the weight that selectAd uses.
            loadParams(new JSONObject().put("active", true).put("chance", chance));
        }

        public void initSdk(Activity activity) { }
        public boolean loadParams(JSONObject params) { return parseConfig(params, "never", "never"); }
        /**
         * Robolectric's main looper clock moves only through idle calls, so these times fall
         * exactly on the scheduled delays.
         */
        public boolean isReady() { checks.add(SystemClock.uptimeMillis()); return false; }
        public void play() { }
    }

    @Before
    public void setUp() throws Exception {
        // AdsManager and LocationHelper keep singletons in static instance fields; nulling them by
        // reflection gives each test a fresh manager instead of one that carries earlier state.
        for (Class<?> type : Arrays.asList(AdsManager.class, LocationHelper.class)) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        manager = AdsManager.getInstance();
        Recorder recorder = new Recorder();
        // The recorder joins all three listener lists before any test step runs, so no early event
        // is missed.
        manager.initListeners.addListener(recorder);
        manager.loadListeners.addListener(recorder);
        manager.adListeners.addListener(recorder);
        activity = Robolectric.setupActivity(Activity.class);
    }

    @After
    public void tearDown() throws IOException {
        if (launched != null) {
            launched.pause().stop().destroy();
        }
        if (server != null) {
            server.shutdown();
        }
    }

    /** Another developer's server may hold port 8089 for a moment. */
    void serve(MockResponse... responses) throws Exception {
        // The loop runs only while server is null, so a second serve in the same test keeps the
        // running server and just queues more responses; binding is tried up to 31 times, 2
        // seconds apart, and then the last error is thrown.
        for (int attempt = 0; server == null; attempt++) {
            try {
                server = new MockWebServer();
                server.start(InetAddress.getByName("127.0.0.1"), 8089);
            } catch (IOException e) {
                server = null;
                if (attempt == 30) {
                    throw e;
                }
                Thread.sleep(2000);
            }
        }
        for (MockResponse response : responses) {
            server.enqueue(response);
        }
    }

    static MockResponse config(String... ads) {
        // Written with single quotes for readability and converted to JSON double quotes; the
        // extra block holds the values the first test expects to be stored.
        return new MockResponse().setBody(("{'requestMode':'parallel','minDelay':60000,'extra':{'errl':true,'erci':[105]},'ads':["
                + String.join(",", ads) + "]}").replace('\'', '"'));
    }

    static String ad(String id, String appId, String zoneId) {
        // Each entry has chance 1 unless a test rewrites it.
        return "{'type':'adcolony','network':'" + id + "','active':true,'chance':1,'appId':'" + appId + "','zoneId':'" + zoneId + "'}";
    }

    AdColonyAdapter adapter(String id, String zoneId) throws Exception {
        AdColonyAdapter adapter = new AdColonyAdapter(activity);
        // Builds an adapter directly from an ad entry, skipping the config fetch.
        adapter.loadParams(new JSONObject(ad(id, "app1", zoneId).replace('\'', '"')));
        return adapter;
    }

    static void idle() {
        // Runs every main-looper task already due, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    void waitFor(String event) throws InterruptedException {
        // Up to 250 rounds of 20 ms real sleep plus 20 ms of looper time, about 5 seconds, so the
        // HTTP thread can finish and its posted callbacks can run.
        for (int i = 0; i < 250 && !events.contains(event); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(events + " lacks " + event, events.contains(event));
    }

    /** Destroyed after the test, so its game thread sends no level end into a later test. */
    FrozenBubble launch() {
        // Starting the game at stage 0 sets off the config fetch and SDK setup that the tests wait
        // on.
        launched = Robolectric.buildActivity(FrozenBubble.class, new Intent().putExtra("stage", 0)).setup();
        return launched.get();
    }

    @Test
    public void setUpPostsTheEncodedRequestAndDropsTheRefusedSdk() throws Exception {
        // With chance 0 the refused SDK sorts last, after the one that starts.
        serve(config(ad("colony", "app1", "zone1"), ad("refused", "", "zone2").replace("'chance':1", "'chance':0")));
        FrozenBubble game = launch();
        // Init code 301 is the result expected here, where one of the two configured SDKs fails.
        waitFor("init 301");

        RecordedRequest request = server.takeRequest();
        // The config request body is Base64 text whose bytes were each XORed with 1; XORing again
        // flips the low bit back and restores the JSON.
        byte[] body = Base64.getDecoder().decode(request.getBody().readUtf8());
        for (int i = 0; i < body.length; i++) {
            body[i] ^= 1;
        }
        assertEquals("sports.balls.crash", new JSONObject(new String(body, "UTF-8")).getString("package"));
        // The empty appId makes that entry fail, and its error is expected before any other event.
        assertEquals("error Error initiating refusedsdk", events.get(0));
        // The refused entry is dropped, which leaves the working one at the front.
        assertEquals("colony", manager.adList.get(0).network);
        SharedPreferences stored = game.getSharedPreferences("PERMANENT_CONFIG_PREFS", 0);
        // The config's extra block is stored in PERMANENT_CONFIG_PREFS: errl as a boolean and erci
        // as the text of its array.
        assertEquals("true [105]", stored.getBoolean("errl", false) + " " + stored.getString("erci", null));
    }

    @Test
    public void loadingReportsTheStartAndTheReadyAds() throws Exception {
        serve(config(ad("colony", "app1", "zone1")));
        launch();
        waitFor("request 200 ");

        // A working config yields exactly load 100, init 300 and one request result, and every
        // loaded ad becomes a candidate.
        assertEquals(Arrays.asList("load 100", "init 300", "request 200 "), events);
        assertEquals(manager.adList, manager.candidates);
    }

    @Test
    public void adColonyFillsAConfiguredZoneAndPlaysTheAdOnce() throws Exception {
        AdColonyAdapter filled = adapter("filled", "zone1");
        filled.initSdk(activity);
        // No config is fetched: the list is set directly, so only load and ad events appear.
        manager.adList = Arrays.asList(filled);
        manager.loadAds(activity, null);
        idle();
        filled.showAd(new Recorder());
        idle();

        assertEquals(Arrays.asList("load 100", "request 200 ", "start", "complete", "close"), events);
        // A played ad is no longer ready, so it plays only once.
        assertFalse(filled.isReady());
    }

    @Test
    public void levelEndShowsOneAdStopsTheRestAndRefusesASecond() throws Exception {
        // The second queued response never answers, so the call made below stays pending until
        // something cancels it.
        serve(config(ad("first", "app1", "zone1"), ad("second", "app1", "zone2")), new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE));
        FrozenBubble game = launch();
        waitFor("request 200 ");
        // A call in flight lets the test check that a level end cancels outstanding requests.
        Call pending = HttpClientFactory.getInstance().newCall(AdsManager.buildRequest(server.url("/config").toString(), new HashMap<>()));
        pending.enqueue(new Callback() {
            public void onFailure(Call call, IOException e) { }
            public void onResponse(Call call, Response response) { }
        });

        // Two level-end messages arrive before the first ad finishes, so the second is refused
        // with an ad error.
        FrozenBubble.handler.sendEmptyMessage(0);
        FrozenBubble.handler.sendEmptyMessage(0);
        idle();

        // Index 3 skips the three startup events.
        assertEquals(Arrays.asList("adError Can't play, ad already started.", "start", "complete", "close"), events.subList(3, events.size()));
        // Exactly one of the two ads ends up stopped.
        assertNotEquals(manager.adList.get(0).stopped, manager.adList.get(1).stopped);
        assertTrue(pending.isCanceled());
        // After the ad closes, the game returns to GameActivity with FLAG_ACTIVITY_CLEAR_TOP and
        // no other flag.
        Intent back = shadowOf(game).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags());

        // Once that ad ended, the next level end shows the other ready ad; with none left, one loads.
        FrozenBubble.handler.sendEmptyMessage(0);
        FrozenBubble.handler.sendEmptyMessage(0);
        idle();
        // Index 7 skips the seven events from startup and the first round.
        assertEquals(Arrays.asList("load 101", "start", "complete", "close"), events.subList(7, events.size()));
    }

    @Test
    public void levelEndWithNothingReadyLoadsButNotWithinMinDelay() throws Exception {
        serve(config());
        FrozenBubble game = launch();
        waitFor("error No ads.");
        // 59000 ms ago is 1000 ms short of the configured minDelay of 60000 ms.
        long lastAd = System.currentTimeMillis() - 59000;
        game.getSharedPreferences("net.welrora.prefkey", 0).edit().putLong("net.welrora.lastad", lastAd).commit();
        FrozenBubble.handler.sendEmptyMessage(0);
        idle();

        // With no ads, the level end adds only a load report with code 101, and nothing plays.
        assertEquals(Arrays.asList("error No ads.", "load 101"), events);
    }

    @Test
    public void pollingFollowsTheRampAndGivesUpAfterMaxChecks() throws Exception {
        NeverReady ad = new NeverReady(activity, 1);
        // The callback receives whether the ad became available.
        ad.initialize(available -> events.add("available " + available));
        long start = SystemClock.uptimeMillis();
        ad.startAdRequest(activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

        // Polls come 150, 500, 2000 and 2000 ms apart; after the fifth poll the wrapper gives up
        // and reports false once, well within the 10 seconds of looper time.
        assertEquals(Arrays.asList(start, start + 150, start + 650, start + 2650, start + 4650), ad.checks);
        assertEquals(Arrays.asList("available false"), events);
    }

    @Test
    public void selectAdPicksByChanceAndRemovesThePick() throws Exception {
        NeverReady rare = new NeverReady(activity, 1);
        NeverReady common = new NeverReady(activity, 3);
        int commonPicks = 0;
        // The candidate list is rebuilt each round because selectAd removes the pick from it.
        for (int i = 0; i < 4000; i++) {
            manager.candidates = new ArrayList<AdWrapper>(Arrays.asList(rare, common));
            manager.selectAd();
            // The candidate left at the front must be the ad that was not chosen.
            assertNotSame(manager.selectedAd, manager.candidates.get(0));
            commonPicks += manager.selectedAd == common ? 1 : 0;
        }
        // Weights 1 and 3 give the common ad 3 / (1 + 3) = 0.75 of the picks, about 3000 of 4000,
        // with a tolerance of 0.05 (2800 to 3200 picks).
        assertEquals(0.75, commonPicks / 4000.0, 0.05);
    }

    @Test
    public void sequentialLoadingFallsThroughAnUnfilledZoneAndStopsAtTheFirstReadyAd() throws Exception {
        // Only filled's zone gets filled, so sequential loading must pass over empty and should
        // never reach spare.
        AdColonyAdapter empty = adapter("empty", "otherZone");
        AdColonyAdapter filled = adapter("filled", "zone1");
        AdColonyAdapter spare = adapter("spare", "zone1");
        filled.initSdk(activity);
        manager.adList = Arrays.asList(empty, filled, spare);
        manager.sequential = true;
        manager.loadAds(activity, null);
        idle();

        // The request result names the ad that filled, and loading stops there.
        assertEquals(Arrays.asList("load 100", "request 200 filled"), events);
        assertTrue(empty.stopped);
        assertFalse(AdWrapper.isRequested(spare));
    }

    @Test
    public void configFailuresAreReportedAndBadEntriesSkipped() throws Exception {
        manager.adList = new ArrayList<>();
        // Unparsable config text reports an error; the event check below starts after it.
        new AdConfigReader(manager, "not json", activity, new HashMap()).run();
        // Entries missing chance or active, or of an unknown type, are skipped; only the complete
        // entry named good is kept.
        String ads = "[{'type':'adcolony','active':true},{'type':'adcolony','chance':1},{'type':'other'}," + ad("good", "app1", "zone1") + "]";
        new AdConfigReader(manager, "{'ads':" + ads.replace('\'', '"') + "}", activity, new HashMap()).run();
        // A 404 answer is reported with its status code.
        serve(new MockResponse().setResponseCode(404));
        new AdConfigLoader(manager, activity).run();
        waitFor("error Ad config request failed: 404");
        // serve keeps the running server and queues a body cut off mid-stream, which OkHttp
        // reports as an unexpected end of stream.
        serve(config().setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY));
        new AdConfigLoader(manager, activity).run();
        waitFor("error Ad config request failed: unexpected end of stream");

        assertEquals(Arrays.asList("init 300", "error Ad config request failed: 404"), events.subList(1, 3));
        assertEquals("good", manager.adList.get(0).network);
        assertEquals(1, manager.adList.size());
        // The only config that parsed had no minDelay or requestMode, so these are the values
        // expected without them: 900000 ms (15 minutes) and sequential loading.
        assertEquals(900000L, manager.minDelay);
        assertTrue(manager.sequential);
    }
}
