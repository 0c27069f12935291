package net.welrora.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.androidtools.LocationHelper;
import com.dortara.content.AdColonyAdapter;
import com.dortara.content.HttpClientFactory;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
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

import sports.balls.crash.GameActivity;
import sports.balls.crash.util.FrozenBubble;

/**
 * The ad jobs as the game meets them: FrozenBubble starts them, MockWebServer on the settings' port
 * serves the config.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsManagerJobsTest {
    static final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    MockWebServer server;
    AdsManager manager;

    /** Writes every manager callback into events. */
    static class Recorder implements InitSdksListener, LoadListener, AdEventListener {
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

    /** Drops the process-wide manager and location data, and records the new manager's callbacks. */
    static AdsManager freshManager() throws Exception {
        for (Class<?> type : Arrays.asList(AdsManager.class, LocationHelper.class)) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        events.clear();
        AdsManager manager = AdsManager.getInstance();
        Recorder recorder = new Recorder();
        manager.initListeners.addListener(recorder);
        manager.loadListeners.addListener(recorder);
        manager.adListeners.addListener(recorder);
        return manager;
    }

    /** Another developer's server may hold the port for a moment. */
    static MockWebServer startServer() throws Exception {
        for (int attempt = 0; ; attempt++) {
            MockWebServer server = new MockWebServer();
            try {
                server.start(InetAddress.getByName("127.0.0.1"), 8089);
                return server;
            } catch (IOException e) {
                if (attempt == 30) {
                    throw e;
                }
                Thread.sleep(2000);
            }
        }
    }

    static String ad(String id, String appId, String zoneId) {
        return "{'type':'adcolony','network':'" + id + "','configId':'" + id + "','active':true,'chance':1,'appId':'" + appId + "','zoneId':'" + zoneId + "'}";
    }

    static String config(String... ads) {
        return ("{'requestMode':'parallel','minDelay':60000,'extra':{'errl':true,'erci':[105]},'ads':[" + String.join(",", ads) + "]}").replace('\'', '"');
    }

    static AdColonyAdapter adapter(Activity activity, String json) throws Exception {
        AdColonyAdapter adapter = new AdColonyAdapter(activity);
        adapter.loadParams(new JSONObject(json.replace('\'', '"')));
        return adapter;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the HTTP threads work while the main looper runs, until the event is heard. */
    static void waitFor(String event) throws InterruptedException {
        for (int i = 0; i < 250 && !events.contains(event); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(events + " lacks " + event, events.contains(event));
    }

    static FrozenBubble launch() {
        return Robolectric.buildActivity(FrozenBubble.class, new Intent().putExtra("stage", 0)).setup().get();
    }

    @Before
    public void setUp() throws Exception {
        manager = freshManager();
        server = startServer();
    }

    @After
    public void tearDown() throws IOException {
        server.shutdown();
    }

    @Test
    public void setUpPostsTheEncodedRequestAndDropsTheRefusedSdk() throws Exception {
        server.enqueue(new MockResponse().setBody(config(ad("colony", "app1", "zone1"), ad("refused", "", "zone2"))));
        FrozenBubble game = launch();
        waitFor("init 301");

        RecordedRequest request = server.takeRequest();
        byte[] body = Base64.getDecoder().decode(request.getBody().readUtf8());
        for (int i = 0; i < body.length; i++) {
            body[i] ^= 1;
        }
        assertEquals("/config", request.getPath());
        assertEquals("sports.balls.crash", new JSONObject(new String(body, StandardCharsets.UTF_8)).getString("package"));
        assertEquals(Arrays.asList("error Error initiating refusedsdk", "init 301"), events.subList(0, 2));
        assertEquals("colony", manager.adList.get(0).network);
        assertEquals(1, manager.adList.size());
        SharedPreferences prefs = game.getSharedPreferences("PERMANENT_CONFIG_PREFS", 0);
        assertTrue(prefs.getBoolean("errl", false));
        assertEquals("[105]", prefs.getString("erci", null));
    }

    @Test
    public void loadingReportsTheStartAndTheReadyAds() throws Exception {
        server.enqueue(new MockResponse().setBody(config(ad("colony", "app1", "zone1"))));
        launch();
        waitFor("request 200 ");

        assertEquals(Arrays.asList("init 300", "load 100", "request 200 "), events);
        assertEquals(manager.adList, manager.candidates);
    }

    @Test
    public void adColonyFillsAConfiguredZoneOnlyAndPlaysTheAd() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        AdColonyAdapter filled = adapter(activity, ad("filled", "app1", "zone1"));
        filled.initSdk(activity);
        AdColonyAdapter empty = adapter(activity, ad("empty", "app1", "unknownZone"));
        manager.adList = Arrays.asList(filled, empty);
        manager.loadAds(activity, null);
        idle();

        assertEquals(Arrays.asList(filled), manager.candidates);
        assertTrue(empty.stopped);
        filled.showAd(new Recorder());
        idle();
        assertEquals(Arrays.asList("load 100", "request 200 ", "start", "complete", "close"), events);
        assertFalse(filled.isReady());
    }

    @Test
    public void levelEndShowsOneAdStopsTheRestAndRefusesASecond() throws Exception {
        server.enqueue(new MockResponse().setBody(config(ad("first", "app1", "zone1"), ad("second", "app1", "zone2"))));
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE));
        FrozenBubble game = launch();
        waitFor("request 200 ");
        Call pending = HttpClientFactory.getInstance().newCall(AdsManager.buildRequest(server.url("/config").toString(), new HashMap<String, String>()));
        pending.enqueue(new Callback() {
            public void onFailure(Call call, IOException e) { }
            public void onResponse(Call call, Response response) { }
        });

        FrozenBubble.handler.sendEmptyMessage(0);
        FrozenBubble.handler.sendEmptyMessage(0);
        idle();

        assertEquals(Arrays.asList("adError Can't play, ad already started.", "start", "complete", "close"), events.subList(3, events.size()));
        assertNotEquals(manager.adList.get(0).stopped, manager.adList.get(1).stopped);
        assertTrue(pending.isCanceled());
        Intent back = shadowOf(game).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags());
    }

    @Test
    public void levelEndWithNothingReadyLoadsOnceMinDelayHasPassed() throws Exception {
        server.enqueue(new MockResponse().setBody(config()));
        FrozenBubble game = launch();
        waitFor("error No ads.");
        SharedPreferences prefs = game.getSharedPreferences("net.welrora.prefkey", 0);

        prefs.edit().putLong("net.welrora.lastad", System.currentTimeMillis() - 30000).commit();
        FrozenBubble.handler.sendEmptyMessage(0);
        idle();
        prefs.edit().putLong("net.welrora.lastad", System.currentTimeMillis() - 61000).commit();
        FrozenBubble.handler.sendEmptyMessage(0);
        idle();

        assertEquals(Arrays.asList("error No ads.", "load 101", "load 100"), events);
    }
}
