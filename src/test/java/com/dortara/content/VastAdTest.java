/*
 * Tests the VAST ad wrapper against a local server whose queued responses answer requests in
 * order. load feeds one config entry through AdConfigReader into this test's own AdsManager and
 * records load results in events. runUntil lets background threads work while advancing the main
 * looper. The tests cover a full load and show, macro substitution in the tag, retries on empty or
 * failing answers, stop ending retries, and a gzip-encoded answer.
 */
package com.dortara.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.zip.GZIPOutputStream;

import net.welrora.ads.AdEventListener;
import net.welrora.ads.AdWrapper;
import net.welrora.ads.AdsManager;
import net.welrora.ads.LoadListener;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class VastAdTest {
    /**
     * The bracketed macros must be replaced before the request. vastAdLoadsAndPlays checks every
     * query value.
     */
    static final String TAG = "http://127.0.0.1:8089/vast.xml?w=[WIDTH]&h=[HEIGHT]&ua=[URL_ENCODED_USER_AGENT]&ifa=[ADVERTISING_ID]&cb=[CACHEBUSTER]";

    MockWebServer server;
    /**
     * Synchronized, so runUntil's reads and the callbacks' adds don't race.
     */
    final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    /**
     * A separate manager rather than the shared instance, so tests don't see each other's ads.
     */
    final AdsManager manager = new AdsManager();
    Activity activity;
    String vast;

    @Before
    public void setUp() throws Exception {
        vast = new String(Files.readAllBytes(new File("stubs/backend/vast.xml").toPath()), "UTF-8");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        manager.adList = Collections.synchronizedList(new ArrayList<AdWrapper>());
        for (int i = 0; ; i++) {
            try {
                MockWebServer started = new MockWebServer();
                started.start(java.net.InetAddress.getByName("127.0.0.1"), 8089);
                server = started;
                break;
            } catch (java.net.BindException e) {
                if (i == 60) throw e;
                Thread.sleep(2000);
            }
        }
    }

    @After
    public void tearDown() throws Exception {
        if (server != null) {
            server.shutdown();
        }
    }

    /** Config entry as the backend lists it, through AdConfigReader, then loadAds. */
    VastAdWrapper load(String extra) throws Exception {
        // Two retries 500 ms apart. extra must start with a comma, since it is appended as further
        // fields.
        String entry = "{\"type\":\"vast\",\"network\":\"vast\",\"configId\":\"vast\",\"active\":true,\"chance\":1,"
                + "\"tag\":\"" + TAG + "\",\"retryNumber\":2,\"retryDelay\":500" + extra + "}";
        new AdConfigReader(manager, "{\"ads\":[" + entry + "]}", activity, null).run();
        manager.loadAds(activity, new LoadListener() {
            public void onError(String message) {
                events.add("error " + message);
            }

            public void onLoadResult(int result) {
            }

            public void onAdRequestResult(int result, String network) {
                // Recorded as "result network": "200 vast" for a load, "201 " for a failure with
                // an empty network.
                events.add(result + " " + network);
            }
        });
        return (VastAdWrapper) manager.adList.get(0);
    }

    /** Real time for the HTTP and ad-id threads while the main looper runs what they post. */
    static void runUntil(BooleanSupplier done, long millis) throws InterruptedException {
        // Steps of 10 ms up to millis: 5000 allows at most 500 rounds.
        for (long t = 0; t < millis && !done.getAsBoolean(); t += 10) {
            Thread.sleep(10);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    @Test
    public void vastAdLoadsAndPlays() throws Exception {
        server.enqueue(new MockResponse().setBody(vast));
        VastAdWrapper ad = load("");
        runUntil(() -> events.contains("200 vast"), 5000);
        assertEquals("[200 vast]", events.toString());

        String adId = DeviceIds.getAdvertisingId(activity);
        RecordedRequest request = server.takeRequest();
        String path = request.getPath();
        // Width and height are digits, and ua is encoded with no '&' or '['. ifa equals the
        // device's advertising id, and cb uses base-32 digits 0-9a-v.
        assertTrue(path, path.matches("/vast\\.xml\\?w=\\d+&h=\\d+&ua=[^&\\[]+&ifa=" + adId + "&cb=[0-9a-v]+"));
        assertEquals(ad.userAgent, request.getHeader("User-Agent"));

        JSONObject timings = ad.createRequest(201).toJson();
        // The timings in the request report have loadTime no earlier than requestTime.
        assertTrue(timings.getLong("loadTime") >= timings.getLong("requestTime"));

        manager.selectAd();
        manager.selectedAd.adListeners = manager.adListeners;
        manager.selectedAd.showAd(new AdEventListener() {
            public void onStart() {
                events.add("start");
            }

            public void onAdClose() {
                events.add("close");
            }

            public void onAdComplete() {
                events.add("complete");
            }

            public void onAdError(String message) {
                events.add(message);
            }

            public void onAdClick() {
            }
        });
        runUntil(() -> events.contains("close"), 1000);
        assertEquals("[200 vast, start, complete, close]", events.toString());
    }

    @Test
    public void macrosAreFilledAndAnUnpreparableTagFails() throws Exception {
        VastAdWrapper ad = new VastAdWrapper(activity);
        ad.initSdk(activity);
        ad.tagUrl = "[WIDTH]x[HEIGHT]|[DO_NOT_TRACK][DO_TRACK_BOOL]|[ADVERTISING_ID_MD5]|[ADVERTISING_ID_HEX]|[CACHEBUSTER]|[URL_ENCODED_APP_NAME]";
        List<Integer> results = new ArrayList<>();
        // With id "ab" and the metrics set by initSdk, the hex macro becomes the bytes 61 62. The
        // tracking flags become 1 and false, and the app name is form-encoded with '+' for the
        // space.
        ad.prepareTag(results::add, true, "ab");
        assertEquals("470x320|1false|187ef4436122d1cc2f40dc2b92f0eba0|6162|[CACHEBUSTER]|Balls+Crash", ad.tagUrl);

        // Without initSdk there are no display metrics: the tag cannot be prepared.
        ad = new VastAdWrapper(activity);
        ad.tagUrl = TAG;
        ad.prepareTag(results::add, false, "ab");
        // Each of the two calls passes one result to the callback, 100 then 101.
        assertEquals("[100, 101]", results.toString());
    }

    @Test
    public void emptyOrFailingAnswersAreRetriedThenReported() throws Exception {
        // Three queued answers: empty, HTTP 500, and an empty VAST element. With two retries, all
        // three are requested.
        server.enqueue(new MockResponse().setBody(""));
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(new MockResponse().setBody("<VAST version=\"3.0\"/>"));
        VastAdWrapper ad = load(",\"checkNumber\":50");
        runUntil(() -> ad.retryCount == 1, 5000);
        // Waiting 400 ms after the first failure stays under the 500 ms retry delay, so there is
        // still one request.
        runUntil(() -> false, 400);
        assertEquals(1, server.getRequestCount());
        runUntil(() -> !events.isEmpty(), 5000);
        // After the last retry fails, one "201 " result with an empty network is reported.
        assertEquals("[201 ]", events.toString());
        assertEquals(3, server.getRequestCount());
    }

    @Test
    public void stopEndsTheRetries() throws Exception {
        server.enqueue(new MockResponse().setBody(""));
        VastAdWrapper ad = load(",\"checkNumber\":50");
        runUntil(() -> ad.retryCount == 1, 5000);
        // Stopping after the first failure, then waiting 1500 ms, well past two 500 ms delays,
        // leaves one request and no result.
        ad.stop();
        runUntil(() -> false, 1500);
        assertEquals(1, server.getRequestCount());
        assertEquals("[]", events.toString());
    }

    @Test
    public void gzipAnswerIsRead() throws Exception {
        Buffer gzipped = new Buffer();
        try (GZIPOutputStream out = new GZIPOutputStream(gzipped.outputStream())) {
            out.write(vast.getBytes("UTF-8"));
        }
        // The body is gzip-compressed with a Content-Encoding header, and it must still load as
        // "200 vast".
        server.enqueue(new MockResponse().setBody(gzipped).setHeader("Content-Encoding", "gzip"));
        load("");
        runUntil(() -> !events.isEmpty(), 5000);
        assertEquals("[200 vast]", events.toString());
    }
}
