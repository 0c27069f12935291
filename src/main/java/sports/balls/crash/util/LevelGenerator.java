package sports.balls.crash.util;

import android.graphics.drawable.Drawable;

/**
 * One level's play.
 */
public class LevelGenerator {
  public LevelGenerator(BitmapHolder background, BitmapHolder[] bubbles, BitmapHolder[] blindBubbles, BitmapHolder[] frozenBubbles,
      BitmapHolder[] targetedBubbles, BitmapHolder blink, BitmapHolder won, BitmapHolder lost, BitmapHolder hurry,
      BitmapHolder compressorHead, BitmapHolder compressor, Drawable launcher, SoundManager soundManager, LevelManager levelManager) {
  }
}
