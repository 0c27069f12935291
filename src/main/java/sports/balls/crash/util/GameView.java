/*
 * A custom View that hands everything to an inner GameThread: size changes rescale the art, onDraw
 * paints the current frame, and touches aim and fire. The thread starts once, when the view is
 * first attached, and then steps a LevelGenerator every 40 ms and asks for a redraw. Every entry
 * point takes the thread's lock, so a draw never sees half a step. A level that ends sends message
 * 0 to FrozenBubble.handler, and saveState and restoreState carry the level and the board through
 * a Bundle.
 */
package sports.balls.crash.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import sports.balls.crash.R;

/**
 * The game board: a touch aims the launcher, lifting fires; once a level is over a tap goes on.
 */
public class GameView extends View {
  GameThread thread;
  Context activityContext;

  public GameView(Context context, AttributeSet attrs) {
    // Delegates with no custom levels and startingLevel 0.
    this(context, null, 0);
  }

  /** Null levels play the bundled res/raw/levels. */
  public GameView(Context context, byte[] customLevels, int startingLevel) {
    super(context);
    this.activityContext = context;
    this.thread = new GameThread(customLevels, startingLevel);
    setFocusable(true);
  }

  public GameThread getThread() {
    return thread;
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // A Thread can be started only once, so a reattached view whose thread is no longer NEW does
    // not start it again.
    if (thread.getState() == Thread.State.NEW) {
      thread.running = true;
      thread.start();
    }
  }

  @Override
  protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
    thread.setSurfaceSize(width, height);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    thread.doDraw(canvas);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    return thread.onTouch(event);
  }

  /**
   * Runs the game about 25 times a second and holds its art: each raw bitmap and its holder, which
   * keeps the raw bitmap at scale 1, else a copy scaled to the view.
   */
  class GameThread extends Thread {
    /**
     * Guards all game state; run, onTouch, doDraw, setSurfaceSize, pause and the state methods all
     * synchronize on it.
     */
    final Object lock = new Object();
    /**
     * Read at the top of every loop pass; it is set true before start, and the loop returns once
     * it reads false.
     */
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
    /**
     * LevelGenerator keeps these holders and reads their bitmap when painting. scaleBitmaps swaps
     * those bitmaps, so a generator sees the current size without being rebuilt.
     */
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
    private Bitmap[] targetedBubbleBitmaps;
    private boolean paused;
    /**
     * Board-to-screen mapping: screen x = left + board x * scale, and screen y = top + board y *
     * scale.
     */
    private float scale = 1;
    private float left;
    private float top;

    GameThread(byte[] customLevels, int startingLevel) {
      Resources resources = getResources();
      levelManager = new LevelManager(customLevels != null ? customLevels : read(resources, R.raw.levels), startingLevel);
      backgroundBitmap = load(resources, "background");
      bubbleBitmaps = new Bitmap[8];
      blindBubbleBitmaps = new Bitmap[8];
      frozenBubbleBitmaps = new Bitmap[8];
      targetedBubbleBitmaps = new Bitmap[8];
      // One frozen bitmap serves all eight colours, so at scale 1 every frozen holder shares the
      // same bitmap.
      Bitmap frozen = load(resources, "frozen");
      for (int i = 0; i < 8; i++) {
        bubbleBitmaps[i] = load(resources, "bubble_" + i);
        blindBubbleBitmaps[i] = load(resources, "blind_" + i);
        frozenBubbleBitmaps[i] = frozen;
        targetedBubbleBitmaps[i] = load(resources, "targeted_" + i);
      }
      blinkBitmap = load(resources, "blink");
      wonBitmap = load(resources, "won");
      lostBitmap = load(resources, "lost");
      hurryBitmap = load(resources, "hurry");
      penguinsBitmap = load(resources, "penguins");
      compressorHeadBitmap = load(resources, "compressor_head");
      compressorBitmap = load(resources, "compressor");
      lifeBitmap = load(resources, "life");
      // Single images get holders built with 0 and colour sets get 0 to 7; LevelGenerator reads a
      // bubble's colour back through its holder's index.
      background = new BitmapHolder(0);
      bubbles = holders();
      blindBubbles = holders();
      frozenBubbles = holders();
      targetedBubbles = holders();
      blink = new BitmapHolder(0);
      won = new BitmapHolder(0);
      lost = new BitmapHolder(0);
      hurry = new BitmapHolder(0);
      penguins = new BitmapHolder(0);
      compressorHead = new BitmapHolder(0);
      compressor = new BitmapHolder(0);
      life = new BitmapHolder(0);
      // At scale 1 this only points each holder at its raw bitmap; the view's real size arrives
      // later through setSurfaceSize.
      scaleBitmaps();
      launcher = resources.getDrawable(R.drawable.launcher, null);
      font = new Paint(Paint.ANTI_ALIAS_FLAG);
      font.setColor(Color.WHITE);
      font.setTextAlign(Paint.Align.CENTER);
      font.setTextSize(16);
      soundManager = new SoundManager(getContext());
      // Must come last, because LevelGenerator takes the art, the sounds and the level manager
      // built above.
      newLevel();
    }

    private Bitmap load(Resources resources, String name) {
      BitmapFactory.Options options = new BitmapFactory.Options();
      // inScaled false decodes at the image's own pixel size, ignoring screen density, so the
      // game's own scale is the only scaling.
      options.inScaled = false;
      return BitmapFactory.decodeResource(resources, resources.getIdentifier(name, "drawable", getContext().getPackageName()), options);
    }

    private byte[] read(Resources resources, int id) {
      try (InputStream in = resources.openRawResource(id)) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Copies in 4096-byte chunks until read reports no more. An IOException becomes an
        // unchecked IllegalStateException, which fails the constructor.
        for (int n; (n = in.read(buffer)) > 0;) {
          out.write(buffer, 0, n);
        }
        return out.toByteArray();
      } catch (IOException e) {
        throw new IllegalStateException(e);
      }
    }

    private BitmapHolder[] holders() {
      BitmapHolder[] holders = new BitmapHolder[8];
      for (int i = 0; i < holders.length; i++) {
        holders[i] = new BitmapHolder(i);
      }
      return holders;
    }

    private void scaleBitmaps() {
      scale(backgroundBitmap, background);
      for (int i = 0; i < 8; i++) {
        scale(bubbleBitmaps[i], bubbles[i]);
        scale(blindBubbleBitmaps[i], blindBubbles[i]);
        scale(frozenBubbleBitmaps[i], frozenBubbles[i]);
        scale(targetedBubbleBitmaps[i], targetedBubbles[i]);
      }
      scale(blinkBitmap, blink);
      scale(wonBitmap, won);
      scale(lostBitmap, lost);
      scale(hurryBitmap, hurry);
      scale(penguinsBitmap, penguins);
      scale(compressorHeadBitmap, compressorHead);
      scale(compressorBitmap, compressor);
      scale(lifeBitmap, life);
    }

    private void scale(Bitmap raw, BitmapHolder holder) {
      Bitmap old = holder.bitmap;
      // Each side is rounded and kept at least 1 pixel; for example, a 32-pixel bubble at scale
      // 3.375 becomes 108 x 108.
      holder.bitmap = scale == 1 ? raw : Bitmap.createScaledBitmap(raw, Math.max(1, Math.round(raw.getWidth() * scale)),
          Math.max(1, Math.round(raw.getHeight() * scale)), true);
      // Only a scaled copy is recycled. At scale 1 the holder held the raw bitmap, which later
      // rescales still need.
      if (old != null && old != raw) {
        old.recycle();
      }
    }

    /** Fits the 320 x 480 board into the view, centred. */
    void setSurfaceSize(int width, int height) {
      synchronized (lock) {
        // A zero side would give scale 0, so such sizes are ignored and the last mapping is kept.
        if (background == null || width == 0 || height == 0) {
          return;
        }
        // For example, at 1080 x 1920: scale = min(3.375, 4) = 3.375, left = 0, top = (1920 -
        // 1620) / 2 = 150, and the text size becomes 54.
        scale = Math.min(width / 320f, height / 480f);
        left = (width - 320 * scale) / 2;
        top = (height - 480 * scale) / 2;
        font.setTextSize(16 * scale);
        scaleBitmaps();
      }
    }

    /** Plays the level manager's current level from its start. */
    private void newLevel() {
      levelGenerator = new LevelGenerator(background, bubbles, blindBubbles, frozenBubbles, targetedBubbles, blink, won, lost,
          hurry, compressorHead, compressor, launcher, soundManager, levelManager);
    }

    @Override
    public void run() {
      while (true) {
        synchronized (lock) {
          if (!running) {
            return;
          }
          // Music follows the pause flag on every pass, so a touch that clears paused restarts it
          // on the next pass.
          soundManager.updateMusic(!paused);
          if (!paused) {
            // Sampled before step, so the end of a level is acted on once, on the step that
            // changes the state.
            boolean playing = levelGenerator.state == LevelGenerator.PLAYING;
            levelGenerator.step();
            if (playing && levelGenerator.state != LevelGenerator.PLAYING) {
              // a won level moves on at once, so leaving now keeps the progress
              if (levelGenerator.state == LevelGenerator.WON) {
                levelManager.goToNextLevel();
              }
              FrozenBubble.handler.sendEmptyMessage(0);
            }
          }
        }
        // The redraw request and the 40 ms sleep (about 25 passes a second) happen outside the
        // lock, so touches and onDraw can take it between steps.
        postInvalidate();
        try {
          sleep(40);
        } catch (InterruptedException e) {
          return;
        }
      }
    }

    boolean onTouch(MotionEvent event) {
      synchronized (lock) {
        paused = false;
        // Maps the screen point to the board; with scale 3.375 and top 150, a touch at (540, 1000)
        // becomes (160, about 251.9), straight above the launcher.
        float x = (event.getX() - left) / scale;
        float y = (event.getY() - top) / scale;
        if (levelGenerator.state != LevelGenerator.PLAYING) {
          if (event.getAction() == MotionEvent.ACTION_UP) {
            // After a win levelManager is already on the next level and after a loss still on the
            // same one, so newLevel builds the right board.
            newLevel();
          }
        } else if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
          levelGenerator.aim(x, y);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
          // Lifting aims once more at the release point and then fires; fire ignores the call
          // while a shot is still flying.
          levelGenerator.aim(x, y);
          levelGenerator.fire();
        }
      }
      postInvalidate();
      return true;
    }

    void doDraw(Canvas canvas) {
      synchronized (lock) {
        if (background == null) {
          return;
        }
        canvas.drawColor(Color.BLACK);
        levelGenerator.paint(canvas, scale, left, top);
        canvas.drawBitmap(penguins.bitmap, left + 236 * scale, top + 406 * scale, null);
        // One life icon is drawn per shot left before the next compression: after 3 shots, count %
        // 8 = 3, so icons 3 to 7 (five) are drawn.
        for (int i = levelGenerator.launcherBubbles.count % LevelGenerator.SHOTS_PER_COMPRESSION; i < 8; i++) {
          canvas.drawBitmap(life.bitmap, left + (36 + i * 14) * scale, top + 462 * scale, null);
        }
        Resources resources = getResources();
        canvas.drawText(resources.getString(R.string.level, getLevelIndex() + 1), left + 256 * scale, top + 474 * scale, font);
        // The paused message takes priority over won or lost; 0 means there is nothing to show.
        int message = paused ? R.string.paused : levelGenerator.state == LevelGenerator.WON ? R.string.won
            : levelGenerator.state == LevelGenerator.LOST ? R.string.lost : 0;
        if (message != 0) {
          canvas.drawText(resources.getString(message), left + 160 * scale, top + 246 * scale, font);
        }
      }
    }

    void pause() {
      synchronized (lock) {
        paused = true;
        soundManager.updateMusic(false);
      }
    }

    void saveState(Bundle state) {
      synchronized (lock) {
        // With the generator's "board" and "play" arrays, this is all that is saved; a shot in
        // flight, falling bubbles, the aim and the idle count start fresh on restore.
        state.putInt("level", levelManager.currentLevel);
        levelGenerator.saveState(state);
      }
    }

    void restoreState(Bundle state) {
      synchronized (lock) {
        // The level must be set before newLevel, which builds from levelManager's current level;
        // the saved board then replaces that fresh board.
        levelManager.currentLevel = state.getInt("level");
        newLevel();
        levelGenerator.restoreState(state);
      }
    }

    int getLevelIndex() {
      return levelManager.currentLevel;
    }
  }
}
