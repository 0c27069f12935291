/*
 * Checks that starting the game schedules an hourly and a five-hourly repeating alarm. It then
 * checks that firing the hourly one after an ad error keeps Rec1 in progress for ten seconds,
 * after which the queued "no fill" event reaches the local event server. A tracker URL queued
 * during that countdown goes out only on the next run.
 */
package com.apputils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Intent;
import android.os.Looper;

import com.dortara.content.ErrorReport;
import com.dortara.content.EventReportingTest;
import com.dortara.content.TimeoutGuard;
import com.dortara.content.Tracker;
import com.dortara.content.TriggerAdErrorTask;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import net.welrora.ads.AdWrapper;

import okhttp3.mockwebserver.MockWebServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import sports.balls.crash.util.FrozenBubble;

@RunWith(RobolectricTestRunner.class)
public class RecJobTest {

    @Test
    public void aRunFromTheStartsAlarmFlushesTheAdEventsTenSecondsLater() throws Exception {
        // Static state an earlier test may have left is reset, so the first firing below starts a
        // fresh run.
        Rec1.inProgress = false;
        TimeoutGuard.cancel();
        MockWebServer server = EventReportingTest.startEventServer();
        try {
            // The stage extra is set, and the activity is left paused after setup.
            FrozenBubble game = Robolectric.buildActivity(FrozenBubble.class, new Intent().putExtra("stage", 0)).setup().pause().get();
            ShadowAlarmManager alarms = shadowOf(game.getSystemService(AlarmManager.class));
            // The first scheduled alarm repeats hourly, and the second, checked next, every five
            // hours.
            assertEquals(AlarmManager.INTERVAL_HOUR, alarms.peekNextScheduledAlarm().getIntervalMs());
            assertEquals(5 * AlarmManager.INTERVAL_HOUR, alarms.getScheduledAlarms().get(1).getIntervalMs());
            // A stub ad that never loads, so TriggerAdErrorTask only queues its "no fill" error.
            AdWrapper ad = new AdWrapper(game) {
                public void initSdk(Activity activity) { }
                public boolean isReady() { return false; }
                public boolean loadParams(JSONObject params) { return true; }
                public void play() { }
                public ErrorReport createRequest(int result) { return new ErrorReport(); }
            };
            ad.configId = "vast";
            ad.adLoader = available -> { };
            new TriggerAdErrorTask(ad, "no fill", true).run();

            // Timeline: fire at 0 s, then idle 5 s, queue the tracker, and fire both alarms. After
            // another 4999 ms, at 9999 ms, the run is still going and nothing was posted.
            alarms.fireAlarm(alarms.peekNextScheduledAlarm());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            Tracker.getInstance().track("http://127.0.0.1:8089/track");
            alarms.fireAlarm(alarms.peekNextScheduledAlarm());
            alarms.fireAlarm(alarms.getScheduledAlarms().get(1));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4999));
            assertTrue(Rec1.inProgress);
            // Firing the five-hourly alarm during the countdown leaves Rec5 idle.
            assertFalse(Rec5.inProgress);
            assertNull(EventReportingTest.nextEvent(server, 1));

            // The last millisecond reaches exactly ten seconds after the first firing. That ends
            // Rec1 and posts the event, so the firings at 5 s did not extend the run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
            assertFalse(Rec1.inProgress);
            JSONObject event = EventReportingTest.nextEvent(server, 5);
            while (!"no fill".equals(event.getString("message"))) { // events an earlier test left queued go first
                event = EventReportingTest.nextEvent(server, 5);
            }
            // The error is reported with errorType 0.
            assertEquals(0, event.getJSONObject("payload").getInt("errorType"));
            // the runs during the countdown left the tracker alone; the next run fires it
            TimeoutGuard.cancel(); // isActive reads the wall clock, which idleFor leaves
            alarms.fireAlarm(alarms.peekNextScheduledAlarm());
            shadowOf(Looper.getMainLooper()).idle();
            String path;
            // Leftover /events posts are skipped until the tracker request arrives.
            do {
                path = server.takeRequest(5, TimeUnit.SECONDS).getPath();
            } while (path.equals("/events"));
            assertEquals("/track", path);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        } finally {
            server.shutdown();
        }
    }
}
