/*
 * Plays one level on a hex grid of 13 rows whose odd rows hold 7 bubbles, taking the board from
 * LevelManager. aim sets the launcher angle and a predicted target, and fire launches a bubble.
 * step, called every 40 ms, moves the shot until it makes contact; stick then places it, pops
 * groups of three or more, drops what no longer hangs, lowers the ceiling every 8 shots and
 * decides win or loss. Cells are encoded as row * COLUMNS + column throughout.
 */
package sports.balls.crash.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * One level's play on a board of 320 x 480 logical pixels: rows of 8 and 7 bubbles hang from the
 * ceiling, the launcher shoots from the bottom.
 */
public class LevelGenerator {
  static final int PLAYING = 0;
  static final int WON = 1;
  static final int LOST = 2;
  static final int COLUMNS = 8;
  static final int ROWS = 13;
  /** A bubble whose row plus the compressor's steps reaches this row is below the bottom line. */
  static final int LOSE_ROW = 12;
  /**
   * SIZE is a bubble's diameter; rows are 28 apart rather than 32 so the offset rows nest.
   */
  static final int SIZE = 32;
  static final int ROW_HEIGHT = 28;
  static final int LEFT = 32;
  static final int RIGHT = 288;
  static final int TOP = 16;
  static final int LAUNCH_X = 160;
  static final int LAUNCH_Y = 430;
  static final int SHOTS_PER_COMPRESSION = 8;
  /** Steps of 40 ms: the hurry shows after 6 s without a shot, the launcher fires at 8 s. */
  static final int HURRY_STEPS = 150;
  static final int FIRE_STEPS = 200;
  private static final int TOUCH_DISTANCE = 26;
  /**
   * About 8.6 degrees, the lowest aim allowed above the horizontal on either side.
   */
  private static final double MIN_ANGLE = 0.15;

  private final BitmapHolder background;
  private final BitmapHolder[] bubbles;
  private final BitmapHolder[] blindBubbles;
  private final BitmapHolder[] frozenBubbles;
  private final BitmapHolder[] targetedBubbles;
  private final BitmapHolder blink;
  private final BitmapHolder won;
  private final BitmapHolder lost;
  private final BitmapHolder hurry;
  private final BitmapHolder compressorHead;
  private final BitmapHolder compressor;
  private final Drawable launcher;
  private final SoundManager soundManager;
  private final Random random = new Random();
  private final Paint linePaint = new Paint();

  /**
   * Each cell holds its colour's holder or null; the constructor and stick fill only the
   * columns(row) cells of a row.
   */
  BitmapHolder[][] grid = new BitmapHolder[ROWS][COLUMNS];
  /**
   * countColours rebuilds it from the board after every change, and every new launcher colour is
   * drawn from it.
   */
  WeightedPicker picker;
  /** The launcher's bubble and the next one; count is the shots fired. */
  BitmapPair launcherBubbles;
  int state = PLAYING;
  /**
   * The number of rows the ceiling has come down; it grows by one every 8 shots.
   */
  int compressorSteps;
  int idleSteps;
  double aimAngle = Math.PI / 2;
  BitmapHolder shot;
  /** The shot's x, y and direction. */
  final double[] shotPosition = new double[4];
  /** Falling bubbles: x, y, speed and colour. */
  final List<float[]> falling = new ArrayList<float[]>();
  /**
   * The cell the current aim would hit, or -1 when the shot would reach the ceiling first.
   */
  private int target = -1;

  public LevelGenerator(BitmapHolder background, BitmapHolder[] bubbles, BitmapHolder[] blindBubbles, BitmapHolder[] frozenBubbles,
      BitmapHolder[] targetedBubbles, BitmapHolder blink, BitmapHolder won, BitmapHolder lost, BitmapHolder hurry,
      BitmapHolder compressorHead, BitmapHolder compressor, Drawable launcher, SoundManager soundManager, LevelManager levelManager) {
    this.background = background;
    this.bubbles = bubbles;
    this.blindBubbles = blindBubbles;
    this.frozenBubbles = frozenBubbles;
    this.targetedBubbles = targetedBubbles;
    this.blink = blink;
    this.won = won;
    this.lost = lost;
    this.hurry = hurry;
    this.compressorHead = compressorHead;
    this.compressor = compressor;
    this.launcher = launcher;
    this.soundManager = soundManager;
    linePaint.setColor(0xffc0c0c0);
    int[][] level = levelManager.getCurrentLevel();
    // Level rows past ROWS are ignored; a negative entry leaves the cell empty, and any other
    // entry indexes the colour holders.
    for (int row = 0; row < level.length && row < ROWS; row++) {
      for (int column = 0; column < columns(row); column++) {
        grid[row][column] = level[row][column] < 0 ? null : bubbles[level[row][column]];
      }
    }
    // The picker must exist before the two launcher colours are drawn from it.
    countColours();
    launcherBubbles = new BitmapPair(pickColour(), pickColour());
    updateTarget();
  }

  static int columns(int row) {
    return row % 2 == 0 ? COLUMNS : COLUMNS - 1;
  }

  float cellX(int row, int column) {
    // For example, row 0, column 7 sits at 32 + 16 + 224 = 272, and row 1, column 0 is shifted
    // half a bubble to 64.
    return LEFT + SIZE / 2 + column * SIZE + (row % 2) * SIZE / 2;
  }

  float cellY(int row) {
    // Row 0 sits at 32 before any compression and 28 lower for each compressor step.
    return ceiling() + SIZE / 2 + row * ROW_HEIGHT;
  }

  int ceiling() {
    return TOP + compressorSteps * ROW_HEIGHT;
  }

  private void countColours() {
    picker = new WeightedPicker(bubbles);
    for (BitmapHolder[] row : grid) {
      for (BitmapHolder bubble : row) {
        if (bubble != null) {
          picker.add(bubble);
        }
      }
    }
  }

  private BitmapHolder pickColour() {
    return bubbles[picker.pick(random)];
  }

  /** Aims the launcher at a point of the board, never below the horizontal. */
  public void aim(float x, float y) {
    // y is clamped to the launcher's level before atan2, then the angle is clamped to [0.15, π -
    // 0.15]. A touch at (160, 252) gives π/2; one below the launcher on the right gives 0.15.
    aimAngle = Math.max(MIN_ANGLE, Math.min(Math.PI - MIN_ANGLE, Math.atan2(Math.max(0, LAUNCH_Y - y), x - LAUNCH_X)));
    updateTarget();
  }

  public void fire() {
    if (state != PLAYING || shot != null) {
      return;
    }
    shot = launcherBubbles.first;
    launcherBubbles.first = launcherBubbles.second;
    launcherBubbles.second = pickColour();
    // The shot count that the 8-shot compression in stick and the life icons read.
    launcherBubbles.count++;
    shotPosition[0] = LAUNCH_X;
    shotPosition[1] = LAUNCH_Y;
    shotPosition[2] = Math.cos(aimAngle);
    // Screen y grows downward, so the vertical part is negated: at π/2 the direction is about (0,
    // -1).
    shotPosition[3] = -Math.sin(aimAngle);
    idleSteps = 0;
    soundManager.playSound(SoundManager.SOUND_LAUNCH);
  }

  /** One step of 40 ms. */
  public void step() {
    // Walks backwards so removing a bubble does not skip the next one; falling goes on after the
    // level ends.
    for (int i = falling.size() - 1; i >= 0; i--) {
      float[] bubble = falling.get(i);
      // Speed grows by 1 each step, so a bubble drops 1, 2, 3 px and so on, and is removed once
      // below 512.
      bubble[2] += 1;
      bubble[1] += bubble[2];
      if (bubble[1] > 480 + SIZE) {
        falling.remove(i);
      }
    }
    if (state != PLAYING) {
      return;
    }
    if (shot != null) {
      // Four advances of 4 px move the shot 16 px per step, stopping at the first contact.
      for (int i = 0; i < 4; i++) {
        if (advance(shotPosition)) {
          stick();
          return;
        }
      }
      return;
    }
    idleSteps++;
    // The equality test plays the hurry sound once; the automatic fire resets idleSteps to 0.
    if (idleSteps == HURRY_STEPS) {
      soundManager.playSound(SoundManager.SOUND_HURRY);
    } else if (idleSteps >= FIRE_STEPS) {
      fire();
    }
  }

  /** Moves a bubble 4 pixels, bouncing off the side walls; true when it touches the ceiling or a bubble. */
  private boolean advance(double[] position) {
    position[0] += position[2] * 4;
    position[1] += position[3] * 4;
    // Bounces by reflecting about the wall: with the left limit at 48, an x of 45 becomes 51 and
    // the horizontal direction flips.
    if (position[0] < LEFT + SIZE / 2 || position[0] > RIGHT - SIZE / 2) {
      position[0] = position[0] < LEFT + SIZE / 2 ? 2 * (LEFT + SIZE / 2) - position[0] : 2 * (RIGHT - SIZE / 2) - position[0];
      position[2] = -position[2];
    }
    return position[1] - SIZE / 2 <= ceiling() || touched(position[0], position[1]) >= 0;
  }

  /** The cell (row * COLUMNS + column) of a bubble that a bubble at x, y touches, or -1. */
  private int touched(double x, double y) {
    // Returns the lowest-numbered touched cell; for example, row 2, column 3 is cell 19.
    for (int row = 0; row < ROWS; row++) {
      for (int column = 0; column < COLUMNS; column++) {
        if (grid[row][column] != null && Math.hypot(cellX(row, column) - x, cellY(row) - y) < TOUCH_DISTANCE) {
          return row * COLUMNS + column;
        }
      }
    }
    return -1;
  }

  /** Finds the bubble that a shot along the current aim would hit. */
  private void updateTarget() {
    double[] position = { LAUNCH_X, LAUNCH_Y, Math.cos(aimAngle), -Math.sin(aimAngle) };
    // Simulates a shot from the launcher until contact. sin(aimAngle) is at least sin 0.15, so the
    // path always rises and the loop ends at a bubble or at the ceiling.
    while (!advance(position)) {
    }
    target = touched(position[0], position[1]);
  }

  /** The shot takes the nearest empty cell, then pops, drops, compresses, and decides the level. */
  private void stick() {
    int best = 0;
    double bestDistance = Double.MAX_VALUE;
    // Takes the empty valid cell nearest the shot's centre; on a tie the first cell in row order
    // is kept.
    for (int row = 0; row < ROWS; row++) {
      for (int column = 0; column < columns(row); column++) {
        double distance = Math.hypot(cellX(row, column) - shotPosition[0], cellY(row) - shotPosition[1]);
        if (grid[row][column] == null && distance < bestDistance) {
          best = row * COLUMNS + column;
          bestDistance = distance;
        }
      }
    }
    grid[best / COLUMNS][best % COLUMNS] = shot;
    shot = null;
    soundManager.playSound(SoundManager.SOUND_STICK);
    // The group includes the new bubble, so two matching neighbours are enough to pop.
    List<Integer> group = connected(best, true);
    if (group.size() >= 3) {
      for (int cell : group) {
        grid[cell / COLUMNS][cell % COLUMNS] = null;
      }
      soundManager.playSound(SoundManager.SOUND_POP);
      // Only a pop can cut bubbles off from the ceiling, so dropping runs only then.
      dropUnhung();
    }
    countColours();
    // The board is recounted after popping and dropping, so a cleared board wins before
    // compression or the loss check.
    if (picker.total == 0) {
      state = WON;
      soundManager.playSound(SoundManager.SOUND_WON);
      return;
    }
    // fire has already raised count, so the ceiling drops on the 8th shot, the 16th, and so on.
    if (launcherBubbles.count % SHOTS_PER_COMPRESSION == 0) {
      compressorSteps++;
      soundManager.playSound(SoundManager.SOUND_COMPRESSOR);
    }
    // For example, with 2 compressor steps rows 10 to 12 are checked; Math.max keeps the index
    // valid once compressorSteps exceeds LOSE_ROW.
    for (int row = LOSE_ROW - compressorSteps; row < ROWS; row++) {
      for (BitmapHolder bubble : grid[Math.max(0, row)]) {
        if (bubble != null) {
          state = LOST;
          soundManager.playSound(SoundManager.SOUND_LOST);
          soundManager.vibrate();
          return;
        }
      }
    }
    // A launcher colour whose count in the fresh picker is zero is redrawn from it.
    if (picker.counts[launcherBubbles.first.index] == 0) {
      launcherBubbles.first = pickColour();
    }
    if (picker.counts[launcherBubbles.second.index] == 0) {
      launcherBubbles.second = pickColour();
    }
    updateTarget();
  }

  /** The cells joined to a cell: through bubbles of its colour, or through any bubble. */
  private List<Integer> connected(int start, boolean sameColour) {
    List<Integer> cells = new ArrayList<Integer>();
    cells.add(start);
    // A breadth-first walk over the growing list; the contains check adds each cell only once.
    for (int i = 0; i < cells.size(); i++) {
      int row = cells.get(i) / COLUMNS;
      int column = cells.get(i) % COLUMNS;
      // Even rows are shifted left of odd ones. From even row 2, column 3, the upper neighbours
      // are row 1, columns 2 and 3; from odd row 1, column 3, they are row 0, columns 3 and 4.
      int shift = row % 2 == 0 ? -1 : 0;
      int[][] neighbours = { { row, column - 1 }, { row, column + 1 }, { row - 1, column + shift }, { row - 1, column + shift + 1 },
          { row + 1, column + shift }, { row + 1, column + shift + 1 } };
      for (int[] next : neighbours) {
        int cell = next[0] * COLUMNS + next[1];
        if (next[0] >= 0 && next[0] < ROWS && next[1] >= 0 && next[1] < columns(next[0]) && grid[next[0]][next[1]] != null
            && (!sameColour || grid[next[0]][next[1]] == grid[row][column]) && !cells.contains(cell)) {
          cells.add(cell);
        }
      }
    }
    return cells;
  }

  /** Bubbles no longer joined to the ceiling fall. */
  private void dropUnhung() {
    List<Integer> hung = new ArrayList<Integer>();
    for (int column = 0; column < COLUMNS; column++) {
      // A ceiling cell's number equals its column, so contains skips ceiling bubbles already
      // reached from another one.
      if (grid[0][column] != null && !hung.contains(column)) {
        hung.addAll(connected(column, false));
      }
    }
    for (int row = 0; row < ROWS; row++) {
      for (int column = 0; column < COLUMNS; column++) {
        if (grid[row][column] != null && !hung.contains(row * COLUMNS + column)) {
          // Each dropped bubble starts falling at its cell centre with speed 0 and keeps its
          // colour index.
          falling.add(new float[] { cellX(row, column), cellY(row), 0, grid[row][column].index });
          grid[row][column] = null;
        }
      }
    }
  }

  void saveState(Bundle state) {
    // The board is saved as 104 ints, -1 for empty. "play" holds the state, compressorSteps, the
    // shot count and the two launcher colours, in the order restoreState reads them back.
    int[] board = new int[ROWS * COLUMNS];
    for (int cell = 0; cell < board.length; cell++) {
      BitmapHolder bubble = grid[cell / COLUMNS][cell % COLUMNS];
      board[cell] = bubble == null ? -1 : bubble.index;
    }
    state.putIntArray("board", board);
    state.putIntArray("play", new int[] { this.state, compressorSteps, launcherBubbles.count, launcherBubbles.first.index,
        launcherBubbles.second.index });
  }

  void restoreState(Bundle state) {
    int[] board = state.getIntArray("board");
    int[] play = state.getIntArray("play");
    for (int cell = 0; cell < board.length; cell++) {
      grid[cell / COLUMNS][cell % COLUMNS] = board[cell] < 0 ? null : bubbles[board[cell]];
    }
    this.state = play[0];
    compressorSteps = play[1];
    // The pair is rebuilt from colour indices and its count set afterwards. The picker and the
    // target are then derived again, because neither is saved.
    launcherBubbles = new BitmapPair(bubbles[play[3]], bubbles[play[4]]);
    launcherBubbles.count = play[2];
    countColours();
    updateTarget();
  }

  public void paint(Canvas canvas, float scale, float left, float top) {
    // Game mode 1 draws with the blind set; the frozen and targeted looks are used in either mode.
    BitmapHolder[] colours = FrozenBubble.getGameMode() == 1 ? blindBubbles : bubbles;
    draw(canvas, background.bitmap, 0, 0, scale, left, top);
    for (int i = 0; i < compressorSteps; i++) {
      // One compressor segment is drawn per step, stacked from the top; the head sits 28 px lower
      // for each step.
      draw(canvas, compressor.bitmap, LEFT, i * ROW_HEIGHT, scale, left, top);
    }
    draw(canvas, compressorHead.bitmap, LEFT, ceiling() - TOP, scale, left, top);
    // Drawn at board y 16 + 12 * 28 + 6 = 358, fixed while the ceiling moves.
    float line = top + (TOP + LOSE_ROW * ROW_HEIGHT + 6) * scale;
    canvas.drawLine(left + LEFT * scale, line, left + RIGHT * scale, line, linePaint);
    for (int row = 0; row < ROWS; row++) {
      for (int column = 0; column < COLUMNS; column++) {
        BitmapHolder bubble = grid[row][column];
        if (bubble != null) {
          // A lost level draws every bubble frozen; otherwise the predicted target cell gets its
          // targeted look.
          BitmapHolder[] look = state == LOST ? frozenBubbles : target == row * COLUMNS + column ? targetedBubbles : colours;
          drawCentred(canvas, look[bubble.index].bitmap, cellX(row, column), cellY(row), scale, left, top);
        }
      }
    }
    for (float[] bubble : falling) {
      drawCentred(canvas, colours[(int) bubble[3]].bitmap, bubble[0], bubble[1], scale, left, top);
    }
    if (shot != null) {
      drawCentred(canvas, colours[shot.index].bitmap, (float) shotPosition[0], (float) shotPosition[1], scale, left, top);
    }
    float x = left + LAUNCH_X * scale;
    float y = top + LAUNCH_Y * scale;
    canvas.save();
    // Canvas rotation is clockwise in degrees: aim π/2 leaves the launcher upright, and aim 0.15
    // turns it about 81 degrees to the right.
    canvas.rotate(90 - (float) Math.toDegrees(aimAngle), x, y);
    launcher.setBounds((int) (x - 4 * scale), (int) (y - 64 * scale), (int) (x + 4 * scale), (int) y);
    launcher.draw(canvas);
    canvas.restore();
    drawCentred(canvas, colours[launcherBubbles.first.index].bitmap, LAUNCH_X, LAUNCH_Y, scale, left, top);
    drawCentred(canvas, colours[launcherBubbles.second.index].bitmap, LAUNCH_X - 50, LAUNCH_Y + 10, scale, left, top);
    if (state == PLAYING && shot == null && idleSteps >= HURRY_STEPS) {
      // The blink overlay shows for 4 steps and hides for 4, i.e. 160 ms each.
      if (idleSteps / 4 % 2 == 0) {
        drawCentred(canvas, blink.bitmap, LAUNCH_X, LAUNCH_Y, scale, left, top);
      }
      drawCentred(canvas, hurry.bitmap, 160, 240, scale, left, top);
    }
    if (state != PLAYING) {
      drawCentred(canvas, (state == WON ? won : lost).bitmap, 160, 240, scale, left, top);
    }
  }

  private static void drawCentred(Canvas canvas, Bitmap bitmap, float x, float y, float scale, float left, float top) {
    // Only the position is scaled; the bitmap is already at view scale, so subtracting half its
    // own size centres it.
    canvas.drawBitmap(bitmap, left + x * scale - bitmap.getWidth() / 2f, top + y * scale - bitmap.getHeight() / 2f, null);
  }

  private static void draw(Canvas canvas, Bitmap bitmap, float x, float y, float scale, float left, float top) {
    canvas.drawBitmap(bitmap, left + x * scale, top + y * scale, null);
  }
}
