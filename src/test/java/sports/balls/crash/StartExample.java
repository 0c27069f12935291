/*
 * Drives the app end to end under Robolectric with native graphics and prints each step. It clicks
 * Play, builds whatever activity that intent names, and taps the board to end a level. It then
 * builds the activity the game starts, if there is one, taps twice more, fires the next scheduled
 * alarm and renders the board to a PNG. run interleaves real sleeps with main-looper time, so the
 * game's background threads and the work they post both make progress.
 */
package sports.balls.crash;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

/**
 * The start as a user meets it (README): GameActivity, Play, a level played with the backend
 * stand-in answering, the ad between levels, the next level, then the hourly background job;
 * prints the app's log and saves target/start.png. Not in the default test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

  @Test
  public void start() throws Exception {
    // Sends the app's log to standard output as it is written.
    ShadowLog.stream = System.out;
    GameActivity launcher = Robolectric.setupActivity(GameActivity.class);
    ViewGroup content = launcher.findViewById(android.R.id.content);
    ((ViewGroup) content.getChildAt(0)).getChildAt(0).performClick();
    Intent play = Shadows.shadowOf(launcher).getNextStartedActivity();
    System.out.println("Play opened " + play.getComponent().getClassName() + " at stage " + play.getIntExtra("stage", -1));
    // The game activity is built from whatever class the Play intent names, with that intent and
    // its extras.
    Activity game = Robolectric.buildActivity(
        Class.forName(play.getComponent().getClassName()).asSubclass(Activity.class), play).setup().get();
    run(3000);
    View board = game.getWindow().getDecorView().findViewById(android.R.id.content);
    System.out.println("Shot straight up: the first level ends, an ad shows between levels");
    tap(board, 0.5f, 0.5f);
    run(2000);
    Intent adScreen = Shadows.shadowOf(game).getNextStartedActivity();
    // Null when the level end starts no activity, in which case the ad step is skipped.
    if (adScreen != null) {
      System.out.println("The game opened " + adScreen.getComponent().getClassName());
      Robolectric.buildActivity(Class.forName(adScreen.getComponent().getClassName()).asSubclass(Activity.class), adScreen).setup();
      run(1000);
    }
    System.out.println("Tap: the next level; a shot to the left");
    tap(board, 0.5f, 0.5f);
    tap(board, 0.2f, 0.5f);
    run(1000);
    System.out.println("An hour later the background job's alarm fires; its cleanup sends the events");
    ShadowAlarmManager alarms = Shadows.shadowOf(game.getSystemService(AlarmManager.class));
    // Fires the earliest scheduled alarm, then gives the main looper ten seconds of time for the
    // work it triggers.
    alarms.fireAlarm(alarms.peekNextScheduledAlarm());
    Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
    run(1000);
    // Native graphics mode makes this drawing produce real pixels; FileOutputStream fails if the
    // target directory does not exist.
    Bitmap shot = Bitmap.createBitmap(board.getWidth(), board.getHeight(), Bitmap.Config.ARGB_8888);
    board.draw(new Canvas(shot));
    try (FileOutputStream out = new FileOutputStream("target/start.png")) {
      shot.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("Screenshot: target/start.png");
  }

  /** Lets real time pass for the app's threads while the main looper runs what they post. */
  static void run(long millis) throws InterruptedException {
    // run(2000) is 40 rounds of 50 ms sleep plus 50 ms of looper time.
    for (long t = 0; t < millis; t += 50) {
      Thread.sleep(50);
      Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }
  }

  /** A tap at a point given as fractions of the view's size. */
  static void tap(View view, float x, float y) {
    long now = android.os.SystemClock.uptimeMillis();
    // Fractions scale to pixels: 0.5 of a 480 px wide view is x = 240.
    float px = view.getWidth() * x;
    float py = view.getHeight() * y;
    view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, px, py, 0));
    // The release comes 50 ms after the press, at the same point.
    view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, px, py, 0));
  }
}
