/*
 * Tests error and event reporting against a local server that answers 200 on /events. Each test
 * starts the server before it and shuts it down after. nextEvent consumes recorded requests,
 * skipping non-event paths, and parses the body as JSON. The tests cover queued and direct errors
 * sharing a session, the errl flag and erci ignore list, holding events and tracker GETs until
 * connectivity returns, and the session timeout.
 */
package com.dortara.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.elmelia.ads.lw.LVDONetworkManager;

import java.net.BindException;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sports.balls.crash.util.FrozenBubble;

@RunWith(RobolectricTestRunner.class)
public class EventReportingTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Keys written here (errl, erci, sessionTime) change how the code under test behaves.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("PERMANENT_CONFIG_PREFS", 0);
    private MockWebServer server;

    /** 200 on /events, 404 elsewhere; waits while the port is taken. */
    public static MockWebServer startEventServer() throws Exception {
        // Same bind retry as the backend stub, but up to 61 attempts, about two minutes.
        for (int attempt = 0; ; attempt++) {
            MockWebServer server = new MockWebServer();
            server.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) {
                    // Tracker paths such as /track get 404 but are still recorded, so tests can
                    // read their paths.
                    return new MockResponse().setResponseCode(request.getPath().equals("/events") ? 200 : 404);
                }
            });
            try {
                server.start(InetAddress.getByName("127.0.0.1"), 8089);
                return server;
            } catch (BindException e) {
                if (attempt == 60) {
                    throw e;
                }
                Thread.sleep(2000);
            }
        }
    }

    /** The next event posted, or null. */
    public static JSONObject nextEvent(MockWebServer server, int seconds) throws Exception {
        // Each wait lasts up to the given seconds. Non-event requests are consumed and dropped,
        // and null comes back once a wait times out.
        for (RecordedRequest request; (request = server.takeRequest(seconds, TimeUnit.SECONDS)) != null; ) {
            if (request.getPath().equals("/events")) {
                return new JSONObject(request.getBody().readUtf8());
            }
        }
        return null;
    }

    @Before
    public void startServer() throws Exception {
        server = startEventServer();
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    @Test
    public void reportedErrorsReachTheEventServer() throws Exception {
        prefs.edit().putBoolean("errl", true).commit();
        Robolectric.buildActivity(FrozenBubble.class, new Intent().putExtra("stage", 0)).setup().pause().stop().destroy();

        // The queued error waits for flushPending while the direct one posts at once, so the
        // direct event is read first.
        ErrorReporter.reportError(300, "queued", new IllegalStateException("boom"));
        ErrorReporter.reportErrorDirect(301, "direct", null);
        JSONObject direct = nextEvent(server, 5);
        assertEquals("301", direct.getString("code"));
        EventQueue.getInstance().flushPending();
        JSONObject queued = nextEvent(server, 5);
        assertEquals("300", queued.getString("code"));
        assertTrue(queued.getString("stack").contains("boom"));
        assertEquals(direct.getString("session"), queued.getString("session"));
    }

    @Test
    public void ignoredCodesAreDroppedAndErrlOffQueuesNothing() throws Exception {
        // erci holds a JSON array of codes. 261 is in it, so both the queued and the direct 261
        // are dropped.
        prefs.edit().putBoolean("errl", true).putString("erci", "[261]").commit();
        AdScheduler.start(app, false);
        ErrorReporter.setContext(app);

        ErrorReporter.reportError(261, "ignored", null);
        ErrorReporter.reportErrorDirect(261, "ignored", null);
        // With errl off, the queued 300 is dropped but the direct 302 still posts. Only 302
        // arrives, then nothing within a second.
        prefs.edit().putBoolean("errl", false).commit();
        ErrorReporter.reportError(300, "errl off", null);
        ErrorReporter.reportErrorDirect(302, "direct", null);
        EventQueue.getInstance().flushPending();
        assertEquals("302", nextEvent(server, 5).getString("code"));
        assertNull(nextEvent(server, 1));
    }

    @Test
    public void withoutANetworkEventsAndTrackersWaitForAConnectivityChange() throws Exception {
        AdScheduler.start(app, false);
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // A null active network simulates being offline. The event and the tracker GET are then
        // held, and a CONNECTIVITY_ACTION receiver is registered.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        EventQueue.getInstance().addEvent(400, "300", "offline", null, 0L, null, app);
        EventQueue.getInstance().flushPending();
        LVDONetworkManager.doGet("http://127.0.0.1:8089/track");
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        assertTrue(shadowOf(app).hasReceiverForIntent(change));
        assertNull(server.takeRequest(1, TimeUnit.SECONDS));

        shadowOf(connectivity).setActiveNetworkInfo(network);
        app.sendBroadcast(change);
        shadowOf(Looper.getMainLooper()).idle();
        Set<String> paths = new HashSet<>(); // events an earlier test left queued go out too
        // Distinct paths are collected until both are seen or a five-second wait ends.
        for (RecordedRequest request; paths.size() < 2 && (request = server.takeRequest(5, TimeUnit.SECONDS)) != null; ) {
            paths.add(request.getPath());
        }
        assertEquals(new HashSet<>(Arrays.asList("/events", "/track")), paths);
        // The receiver unregisters itself after the held requests go out.
        assertFalse(shadowOf(app).hasReceiverForIntent(change));
    }

    @Test
    public void aSessionEndsAfterThirtyMinutesWithoutAnUpdate() {
        SessionManager sessions = SessionManager.getInstance();
        sessions.updateSession(app);
        String first = sessions.getSessionId(app);
        // Backdating 29 minutes keeps the session and 31 minutes replaces it, so the limit lies
        // between them.
        prefs.edit().putLong("sessionTime", System.currentTimeMillis() - 29 * 60000L).commit();
        sessions.updateSession(app);
        assertEquals(first, sessions.getSessionId(app));
        prefs.edit().putLong("sessionTime", System.currentTimeMillis() - 31 * 60000L).commit();
        sessions.updateSession(app);
        assertNotEquals(first, sessions.getSessionId(app));
    }
}
