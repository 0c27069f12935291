/*
 * Parses a block of level text into grids of colour numbers and keeps a level index that wraps
 * around. The constructor turns each line into one row and closes a level at every line with no
 * cell characters. The getter and goToNextLevel both reduce the index modulo the number of levels.
 */
package sports.balls.crash.util;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The levels and which one is played. Levels are text, a blank line between them, one line per row
 * (even rows 8 cells, odd rows 7); '0'-'7' is a colour and '-' an empty cell, other characters are
 * ignored.
 */
public class LevelManager {
  public int currentLevel;
  private final List<int[][]> levels = new ArrayList<int[][]>();

  public LevelManager(byte[] levels, int startingLevel) {
    List<int[]> rows = new ArrayList<int[]>();
    // The appended newline makes the split end with an empty line, which closes the last level
    // even when the text has no trailing blank line.
    for (String line : (new String(levels, StandardCharsets.UTF_8) + "\n").split("\r?\n", -1)) {
      int[] row = new int[LevelGenerator.COLUMNS];
      int cells = 0;
      for (char c : line.toCharArray()) {
        // Cells past COLUMNS are dropped, so an overlong line is cut to the row length.
        if ((c == '-' || c >= '0' && c <= '7') && cells < row.length) {
          row[cells++] = c == '-' ? -1 : c - '0';
        }
      }
      // A short row, such as an odd row of 7, is padded with -1. A run of blank lines adds no
      // empty level, because rows is already empty after the first.
      if (cells > 0) {
        for (int i = cells; i < row.length; i++) {
          row[i] = -1;
        }
        rows.add(row);
      } else if (!rows.isEmpty()) {
        this.levels.add(rows.toArray(new int[rows.size()][]));
        rows.clear();
      }
    }
    this.currentLevel = startingLevel;
  }

  /** The current level's rows of colours, -1 for an empty cell. */
  public int[][] getCurrentLevel() {
    // The modulo lets a startingLevel past the end wrap: 12 with 10 levels gives level 2. If no
    // level was parsed, the division by zero throws ArithmeticException.
    return levels.get(currentLevel % levels.size());
  }

  /** Moves on to the next level, back to the first after the last. */
  public void goToNextLevel() {
    currentLevel = (currentLevel + 1) % levels.size();
  }
}
