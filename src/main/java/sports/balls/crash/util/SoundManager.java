package sports.balls.crash.util;

import android.content.Context;
import android.media.SoundPool;

/**
 * Plays the game's sounds and music.
 */
public class SoundManager {
  Context context;
  int[] soundIds;
  SoundPool soundPool;

  public SoundManager(Context context) {
    this.context = context;
  }
}
