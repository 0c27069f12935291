package sports.balls.crash.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

/**
 * The game board.
 */
public class GameView extends View {
  GameThread thread;
  Context activityContext;

  public GameView(Context context, AttributeSet attrs) {
    this(context, null, 0);
  }

  public GameView(Context context, byte[] customLevels, int startingLevel) {
    super(context);
    this.activityContext = context;
    this.thread = new GameThread(customLevels, startingLevel);
  }

  public GameThread getThread() {
    return thread;
  }

  /**
   * Runs the game and holds its art.
   */
  class GameThread extends Thread {
    final Object lock = new Object();
    boolean running;
    LevelManager levelManager;
    LevelGenerator levelGenerator;
    SoundManager soundManager;
    Drawable launcher;
    Paint font;
    Bitmap backgroundBitmap;
    Bitmap[] bubbleBitmaps;
    Bitmap[] blindBubbleBitmaps;
    Bitmap[] frozenBubbleBitmaps;
    Bitmap blinkBitmap;
    Bitmap wonBitmap;
    Bitmap lostBitmap;
    Bitmap hurryBitmap;
    Bitmap penguinsBitmap;
    Bitmap compressorHeadBitmap;
    Bitmap compressorBitmap;
    Bitmap lifeBitmap;
    BitmapHolder background;
    BitmapHolder[] bubbles;
    BitmapHolder[] blindBubbles;
    BitmapHolder[] frozenBubbles;
    BitmapHolder[] targetedBubbles;
    BitmapHolder blink;
    BitmapHolder won;
    BitmapHolder lost;
    BitmapHolder hurry;
    BitmapHolder penguins;
    BitmapHolder compressorHead;
    BitmapHolder compressor;
    BitmapHolder life;

    GameThread(byte[] customLevels, int startingLevel) {
      levelManager = new LevelManager(customLevels, startingLevel);
    }

    void pause() {
    }

    void saveState(Bundle state) {
    }

    void restoreState(Bundle state) {
    }

    int getLevelIndex() {
      return levelManager.currentLevel;
    }
  }
}
