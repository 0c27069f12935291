package com.dortara.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;

import java.net.BindException;
import java.net.InetAddress;
import java.time.Duration;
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
import org.robolectric.Shadows;

import sports.balls.crash.util.FrozenBubble;

@RunWith(RobolectricTestRunner.class)
public class EventReportingTest {
    private MockWebServer server;

    @Before
    public void startServer() throws Exception {
        server = startEventServer();
    }

    /** A server on 127.0.0.1:8089 answering 200 on /events and 404 elsewhere; waits while the port is taken. */
    public static MockWebServer startEventServer() throws Exception {
        for (int attempt = 0; ; attempt++) {
            MockWebServer server = new MockWebServer();
            server.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) {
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

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    /** The next request to /events, as JSON. */
    private JSONObject nextEvent() throws Exception {
        for (RecordedRequest request; (request = server.takeRequest(5, TimeUnit.SECONDS)) != null; ) {
            if (request.getPath().equals("/events")) {
                return new JSONObject(request.getBody().readUtf8());
            }
        }
        throw new AssertionError("no event");
    }

    @Test
    public void reportedErrorsReachTheEventServer() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("PERMANENT_CONFIG_PREFS", 0).edit()
                .putBoolean("errl", true).putString("erci", "[261]").commit();
        Robolectric.buildActivity(FrozenBubble.class, new Intent().putExtra("stage", 0)).setup();

        ErrorReporter.reportError(261, "ignored", null);
        ErrorReporter.reportError(300, "queued", new IllegalStateException("boom"));
        ErrorReporter.reportErrorDirect(301, "direct", null);
        JSONObject direct = nextEvent();
        assertEquals("301", direct.getString("code"));
        EventQueue.getInstance().flushPending();
        JSONObject queued = nextEvent();
        assertEquals("300", queued.getString("code"));
        assertEquals(400, queued.getInt("type"));
        assertTrue(queued.getString("stack").contains("boom"));
        assertEquals(direct.getString("session"), queued.getString("session"));
    }
}
