/*
 * Drives LevelGenerator under Robolectric with boards written as text, one row per line, where "-"
 * is an empty cell and a digit picks the holder bubbles[digit]; odd rows start with a space and
 * hold seven cells. Each test builds a fresh level with level(), may set the launcher colours by
 * hand, then calls shoot(), which aims, fires and steps until the shot lands. The tests then read
 * the level's public fields to check the grid, the falling bubbles, the state, the compressor and
 * the launcher.
 */
package sports.balls.crash.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules of one level: pop, fall, bounce, compressor, win, loss, the launcher's colours. */
@RunWith(RobolectricTestRunner.class)
public class LevelGeneratorTest {
  private final BitmapHolder[] bubbles = new BitmapHolder[8];

  private LevelGenerator level(String rows) {
    // The holders are made anew on every call, so after a test builds a second level, assertSame
    // must compare against the refilled entries.
    for (int i = 0; i < bubbles.length; i++) {
      bubbles[i] = new BitmapHolder(i);
    }
    BitmapHolder other = new BitmapHolder(0);
    return new LevelGenerator(other, bubbles, bubbles, bubbles, bubbles, other, other, other, other, other, other, null,
        new SoundManager(RuntimeEnvironment.getApplication()), new LevelManager(rows.getBytes(), 0));
  }

  /** Aims at a point and lets the shot fly until it sticks. */
  private static void shoot(LevelGenerator level, float x, float y) {
    level.aim(x, y);
    level.fire();
    // The loop ends only when the level clears shot, so a shot that never sticks hangs the test.
    while (level.shot != null) {
      level.step();
    }
  }

  @Test
  public void threeOfAColourPopWhatNoLongerHangsFallsAndAnEmptyBoardWins() {
    // Shooting a 1 joins the two 1s and pops all three; the 2 in row 1 then hangs from nothing and
    // must fall, leaving the grid empty.
    LevelGenerator level = level("- - - 1 1 - - -\n - - - - 2 - -\n");
    level.launcherBubbles.first = bubbles[1];
    shoot(level, 160, 200);

    for (BitmapHolder[] row : level.grid) {
      for (BitmapHolder bubble : row) {
        assertNull(bubble);
      }
    }
    assertEquals(1, level.falling.size());
    assertEquals(2f, level.falling.get(0)[3], 0);
    assertEquals(LevelGenerator.WON, level.state);
  }

  @Test
  public void aShotBouncesOffTheSideWallAndSticksUnderTheCeiling() {
    LevelGenerator level = level("- - - - - - - 5\n");
    // Only two 5s touch after the bounce, fewer than three, so nothing pops and play goes on.
    shoot(level, 110, 343.4f);

    assertSame(bubbles[5], level.grid[0][4]);
    assertSame(bubbles[5], level.grid[0][7]);
    assertEquals(LevelGenerator.PLAYING, level.state);
    level.aim(40, 450);
    // A target low on the left is expected to give exactly π − 0.15, so the aim stops at that
    // limit instead of following the point.
    assertEquals(Math.PI - 0.15, level.aimAngle, 1e-9);
  }

  @Test
  public void theCompressorLowersEvery8ShotsAndABubbleBelowTheBottomLineLoses() {
    LevelGenerator level = level("- - - - - - - 5\n");
    for (int shot = 1; shot < 8; shot++) {
      shoot(level, 160, 200);
    }
    // Seven shots leave the compressor where it was; the eighth lowers the ceiling by exactly one
    // ROW_HEIGHT.
    assertEquals(0, level.compressorSteps);
    shoot(level, 160, 200);
    assertEquals(1, level.compressorSteps);
    assertEquals(LevelGenerator.TOP + LevelGenerator.ROW_HEIGHT, level.ceiling());
    assertEquals(LevelGenerator.PLAYING, level.state);

    StringBuilder chain = new StringBuilder();
    for (int row = 0; row < 11; row++) {
      chain.append(row % 2 == 0 ? "- - - 0 - - - -\n" : " - - - 0 - - -\n");
    }
    // Rows 0 to 10 form a column of 0s in cell 3, and row 11 holds a 1, so the shot sticks in row
    // 12, which counts as below the bottom line.
    level = level(chain + " - - - 1 - - -\n");
    assertEquals(LevelGenerator.PLAYING, level.state);
    shoot(level, 160, 200);
    assertNotNull(level.grid[12][3]);
    assertEquals(LevelGenerator.LOST, level.state);
  }

  @Test
  public void launcherColoursComeOnlyFromColoursLeftOnTheBoard() throws Exception {
    // With no colour on the board the launcher takes the first, and picking it ends.
    FutureTask<LevelGenerator> empty = new FutureTask<>(() -> level("- - - - - - - -\n"));
    // The level is built on a worker thread so that, if picking a colour never ends, the timed get
    // fails the test instead of hanging the run.
    new Thread(empty).start();
    BitmapHolder first = empty.get(10, TimeUnit.SECONDS).launcherBubbles.first;
    assertSame(bubbles[0], first);
    LevelGenerator level = level("- - - 3 3 - - 6\n");
    level.launcherBubbles.first = bubbles[3];
    level.launcherBubbles.second = bubbles[3];
    // The shot pops the two 3s, leaving 6 as the only colour, so both launcher slots must switch
    // to it.
    shoot(level, 160, 200);

    assertSame(bubbles[6], level.launcherBubbles.first);
    assertSame(bubbles[6], level.launcherBubbles.second);
    for (int shot = 0; shot < 10; shot++) {
      level.fire();
      assertSame(bubbles[6], level.launcherBubbles.second);
      // Clearing shot by hand lets fire run again without stepping; ten draws in a row must all
      // give the 6.
      level.shot = null;
    }
  }

  @Test
  public void theLauncherFiresByItselfAfterEightIdleSeconds() {
    LevelGenerator level = level("- - - - - - - 5\n");
    for (int step = 1; step < LevelGenerator.FIRE_STEPS; step++) {
      level.step();
    }
    assertNull(level.shot);
    level.step();
    assertNotNull(level.shot);
    // One step short of FIRE_STEPS fires nothing; the step that reaches it fires, and count is
    // expected to be 1.
    assertEquals(1, level.launcherBubbles.count);
  }
}
