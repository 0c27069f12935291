package sports.balls.crash.util;

/**
 * The levels and which one is played.
 */
public class LevelManager {
  public int currentLevel;

  public LevelManager(byte[] levels, int startingLevel) {
    this.currentLevel = startingLevel;
  }
}
