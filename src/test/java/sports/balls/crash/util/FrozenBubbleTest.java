/*
 * Tests FrozenBubble and its GameView thread: a scripted two-level game won with one shot, the
 * options menu toggles, and what survives a recreate or a back press. start builds the activity
 * with a stage and optional level text, and view finds the GameView in the content frame. The
 * tests read the game thread's fields (levelGenerator, bubbles, soundManager) directly, and write
 * the grid under thread.lock because the thread runs concurrently.
 */
package sports.balls.crash.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowVibrator;

import sports.balls.crash.GameActivity;
import sports.balls.crash.R;

/** The game as GameActivity's Play starts it, with its own running game thread. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FrozenBubbleTest {

  private static ActivityController<FrozenBubble> start(int stage, String levels) {
    // The stage extra picks the level index; customstage, when present, carries the level text as
    // bytes.
    Intent play = new Intent().putExtra("stage", stage);
    if (levels != null) {
      play.putExtra("customstage", levels.getBytes());
    }
    return Robolectric.buildActivity(FrozenBubble.class, play).setup();
  }

  private static GameView view(FrozenBubble game) {
    // The GameView is the first child of the content frame.
    return (GameView) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
  }

  private static void tapCentre(GameView view) {
    long now = SystemClock.uptimeMillis();
    // A press and release at the same instant at the centre, which the first test expects to fire
    // a shot.
    view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f, 0));
    view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f, 0));
  }

  @Test
  public void aShotClearsTheBoardSendsTheAdMessageAndATapOpensTheNextLevel() throws InterruptedException {
    // Two levels separated by an empty line: the first is won with one shot, and the second
    // level's first row sets grid[0][1] to colour 2.
    ActivityController<FrozenBubble> controller = start(0, "- - - 1 1 - - -\n\n2 2 - - - - - -\n");
    GameView view = view(controller.get());
    final int[] messages = new int[1];
    // The static handler is replaced by one that counts messages on the main looper; the callback
    // returns true, marking each message handled.
    FrozenBubble.handler = new Handler(Looper.getMainLooper(), message -> ++messages[0] > 0);

    tapCentre(view);
    // Waits up to 100 × 50 ms, about 5 seconds, for the game thread to post its level-end message.
    for (int wait = 0; wait < 100 && messages[0] == 0; wait++) {
      Thread.sleep(50);
      Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }
    assertEquals(1, messages[0]);
    assertEquals(LevelGenerator.WON, view.thread.levelGenerator.state);
    // A tap on the won screen starts the next level at once, without waiting on the looper.
    tapCentre(view);
    assertEquals(LevelGenerator.PLAYING, view.thread.levelGenerator.state);
    assertSame(view.thread.bubbles[2], view.thread.levelGenerator.grid[0][1]);
    controller.pause();
    // Pausing stores the reached level counted from 1: winning stage 0 leaves level index 1, which
    // is saved as 2.
    assertEquals(2, controller.get().getSharedPreferences("game", Context.MODE_PRIVATE).getInt("level", 1));
    controller.stop().destroy();
  }

  @Test
  public void theOptionsMenuSwitchesEachSetting() {
    ActivityController<FrozenBubble> controller = start(2, null);
    FrozenBubble game = controller.get();
    GameView.GameThread thread = view(game).thread;
    Menu menu = new RoboMenu(game);
    game.onCreateOptionsMenu(menu);
    game.onPrepareOptionsMenu(menu);
    // Items come in on/off pairs with one of each pair shown; the defaults show 6, 7 and 12 and
    // hide their partners 5, 8 and 13.
    assertTrue(menu.findItem(6).isVisible() && menu.findItem(7).isVisible() && menu.findItem(12).isVisible());
    assertFalse(menu.findItem(5).isVisible() || menu.findItem(8).isVisible() || menu.findItem(13).isVisible());

    // Native graphics mode lets sameAs compare real pixels.
    Bitmap normal = draw(game);
    game.onOptionsItemSelected(menu.findItem(1));
    // Item 1 changes how the board draws; item 2 restores it pixel for pixel.
    assertFalse(draw(game).sameAs(normal));
    game.onOptionsItemSelected(menu.findItem(2));
    assertTrue(draw(game).sameAs(normal));

    game.onOptionsItemSelected(menu.findItem(4));
    // Item 4 clears the fullscreen window flag, and item 3 sets it again.
    assertEquals(0, game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
    game.onOptionsItemSelected(menu.findItem(3));
    assertTrue((game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

    game.onOptionsItemSelected(menu.findItem(6));
    // Clears earlier plays so only those after item 6 count.
    Shadows.shadowOf(thread.soundManager.soundPool).clearPlayed();
    thread.soundManager.updateMusic(true);
    thread.soundManager.playSound(SoundManager.SOUND_POP);
    assertFalse(Shadows.shadowOf(thread.soundManager.soundPool).wasResourcePlayed(R.raw.music));
    assertFalse(Shadows.shadowOf(thread.soundManager.soundPool).wasResourcePlayed(R.raw.pop));
    game.onOptionsItemSelected(menu.findItem(5));
    game.onOptionsItemSelected(menu.findItem(7));
    thread.soundManager.updateMusic(true);
    thread.soundManager.playSound(SoundManager.SOUND_POP);
    // Items 5 and 7 bring back both the music and the pop sound.
    assertTrue(Shadows.shadowOf(thread.soundManager.soundPool).wasResourcePlayed(R.raw.music));
    assertTrue(Shadows.shadowOf(thread.soundManager.soundPool).wasResourcePlayed(R.raw.pop));
    game.onOptionsItemSelected(menu.findItem(8));

    ShadowVibrator vibrator = Shadows.shadowOf((Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE));
    thread.soundManager.vibrate();
    // The vibrator reports zero milliseconds until item 12 is selected.
    assertEquals(0, vibrator.getMilliseconds());
    game.onOptionsItemSelected(menu.findItem(12));
    thread.soundManager.vibrate();
    assertTrue(vibrator.getMilliseconds() > 0);
    game.onOptionsItemSelected(menu.findItem(13));

    game.onOptionsItemSelected(menu.findItem(9));
    // Item 9 moves the game from stage 2 back to level index 0.
    assertEquals(0, thread.getLevelIndex());
    controller.pause().stop().destroy();
  }

  private static Bitmap draw(FrozenBubble game) {
    GameView view = view(game);
    Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
    // Renders the current frame of the GameView into a bitmap of the same size.
    view.draw(new Canvas(shot));
    return shot;
  }

  @Test
  public void leavingKeepsTheLevelRecreatingKeepsTheBoardAndBackReturnsToTheLauncher() {
    ActivityController<FrozenBubble> controller = start(1, null);
    GameView.GameThread thread = view(controller.get()).thread;
    // The game thread reads the grid concurrently, so the cell is written under the thread's lock.
    synchronized (thread.lock) {
      thread.levelGenerator.grid[6][0] = thread.bubbles[7];
    }
    Bitmap bubble = thread.bubbleBitmaps[0];
    // The saved level is set to 5 so the test can see whether recreating or leaving overwrites it.
    controller.get().getSharedPreferences("game", Context.MODE_PRIVATE).edit().putInt("level", 5).commit();

    controller.recreate();
    // Recreating tears down the old game, which recycles its bubble bitmaps.
    assertTrue(bubble.isRecycled());
    assertEquals(5, controller.get().getSharedPreferences("game", Context.MODE_PRIVATE).getInt("level", 1));
    thread = view(controller.get()).thread;
    // The new game resumes at the same level index and keeps the edited cell, so board state
    // survives recreation.
    assertEquals(1, thread.getLevelIndex());
    assertSame(thread.bubbles[7], thread.levelGenerator.grid[6][0]);

    // Back starts GameActivity and finishes the game; the saved level stays 5 after the pause.
    controller.get().onBackPressed();
    Intent back = Shadows.shadowOf(controller.get()).getNextStartedActivity();
    assertEquals(GameActivity.class.getName(), back.getComponent().getClassName());
    assertTrue(controller.get().isFinishing());
    controller.pause();
    assertEquals(5, controller.get().getSharedPreferences("game", Context.MODE_PRIVATE).getInt("level", 1));
    controller.stop().destroy();
  }
}
