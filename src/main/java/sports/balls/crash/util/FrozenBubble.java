/*
 * Hosts the bubble game: onCreate starts the ad components, builds a GameView from the launching
 * intent's stage data and keeps its GameThread for later lifecycle calls. A static Handler turns
 * any message into an ad attempt, showing the selected ad or asking for more; closing a shown ad,
 * like pressing back, returns to GameActivity. Menu items toggle static music, sound, vibration
 * and game-mode settings, read through synchronized static accessors, and item 9 rebuilds the
 * level under the thread's lock. onPause saves the highest level reached, and onDestroy, under
 * that lock, stops the thread and recycles its bitmaps and sound pool.
 */
package sports.balls.crash.util;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import com.androidtools.LocationHelper;
import com.androidtools.Logger;
import com.dortara.content.AdScheduler;
import com.dortara.content.AdConfigLoader;
import com.dortara.content.ErrorReporter;
import com.dortara.content.HttpClientFactory;
import net.welrora.ads.AdEventListener;
import net.welrora.ads.AdWrapper;
import net.welrora.ads.AdsManager;
import net.welrora.ads.InitSdksListener;
import net.welrora.ads.LoadListener;

import sports.balls.crash.GameActivity;
import sports.balls.crash.R;

public class FrozenBubble extends Activity {
  private GameView gameView;
  /**
   * Taken from the view in onCreate and used by save, restore, pause, the restart menu item and
   * onDestroy; onDestroy sets it to null.
   */
  private GameView.GameThread thread;

  /**
   * Static settings outlive any one instance of this activity and are read through the
   * synchronized accessors below; menu item 1 sets the mode to 1 and item 2 sets it back to 0.
   */
  private static int gameMode = 0;
  private static boolean musicOn = true;
  private static boolean sfxOn = false;
  private static boolean vibrationOn = false;
  /**
   * Per instance, unlike the settings above, so each newly created activity starts full screen.
   */
  private boolean fullScreen = true;

  private boolean ready = false;
  /**
   * Static and replaced on every onCreate, so messages go to the handler of the most recently
   * created instance.
   */
  public static Handler handler;

  /** Called when the activity is first created. */
  @Override
  public void onCreate(Bundle savedInstanceState) {

    // sets up ad client
    AdScheduler.start(this, false);
    AdScheduler.setAdEnabled(this, false);

    Logger.enableLogging();

    // start ad requests
    final AdsManager ads = AdsManager.getInstance();
    Logger.verbose("Initiating sdks");
    ErrorReporter.setContext(this);
    // Once the ad SDKs report their init result, an ad load starts right away; an init error is
    // ignored.
    ads.initListener = new InitSdksListener() {
      @Override
      public final void onInitResult(final int count) {
        requestAd();
      }

      @Override
      public final void onError(final String error) {

      }
    };
    // The location request is given a config loader built on the ad manager and this activity as
    // its callback.
    LocationHelper.getInstance(this).requestLocation(new AdConfigLoader(ads, this));
    super.onCreate(savedInstanceState);

    // Makes the hardware volume keys adjust the music stream while this activity is in front.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);

    // remove title bar
    requestWindowFeature(Window.FEATURE_NO_TITLE);

    Intent i = getIntent();

    ready = false;
    // Content is set only after requestWindowFeature, since the platform requires window features
    // to be requested before content is added.
    setContentView(R.layout.game_activity);

    // sets up view of board
    gameView = (GameView) findViewById(R.id.game);
    // Reads the byte array "customstage" and the int "stage" (default 0) from the launching
    // intent; getExtras() returns null when the intent carries no extras, and this line then
    // throws.
    gameView = new GameView(this, i.getExtras().getByteArray("customstage"), i.getIntExtra("stage", 0));
    setContentView(gameView);

    thread = gameView.getThread();

    // A non-null bundle means the activity is being recreated, so the thread reloads what
    // saveState wrote in onSaveInstanceState.
    if (savedInstanceState != null) {
      // we are restoring from a previous state
      thread.restoreState(savedInstanceState);
    }

    // Focus goes to the game view so that it receives key events.
    gameView.requestFocus();

    // Update options
    updateFullScreen();

    // Each message, whatever its content, either shows the selected ad or, when none is selected,
    // starts a new ad load.
    handler = new Handler(new Handler.Callback() {
      @Override
      public final boolean handleMessage(Message msg) {
        final FrozenBubble context = FrozenBubble.this;
        if (AdsManager.getInstance().hasSelectedAd()) {
          AdsManager manager = AdsManager.getInstance();
          AdEventListener listener = new AdEventListener() {
            @Override
            public final void onStart() {
            }

            @Override
            public final void onAdError(String message) {
            }

            @Override
            public final void onAdComplete() {
            }

            @Override
            public final void onAdClose() {
              // Closing the ad returns to GameActivity; FLAG_ACTIVITY_CLEAR_TOP removes activities
              // above an existing GameActivity in the task instead of stacking a new one.
              Intent gameIntent = new Intent(context.getApplicationContext(), GameActivity.class);
              gameIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
              context.startActivity(gameIntent);
            }

            @Override
            public final void onAdClick() {
            }
          };
          // The loading flag blocks a second show while one ad is under way; the error goes to the
          // local listener and to the manager's listeners.
          if (manager.loading) {
            listener.onAdError("Can't play, ad already started.");
            manager.adListeners.onAdError("Can't play, ad already started.");
          } else {
            // With no ad selected yet, the manager is asked to pick one, so the check below sees
            // the result of that selection.
            if (manager.selectedAd == null) {
              manager.selectAd();
            }
            if (manager.selectedAd != null) {
              // The flag is set before showAd so that a message arriving during the show takes the
              // error branch above.
              manager.loading = true;
              manager.selectedAd.adListeners = manager.adListeners;
              manager.selectedAd.showAd(listener);
              AdWrapper shownAd = manager.selectedAd;
              Logger.verbose("Stop ad requests");
              // Once an ad is showing, pending HTTP requests tagged "LOAD_REQUEST" are cancelled
              // so no further ads load.
              HttpClientFactory.cancelAll(HttpClientFactory.getInstance(), "LOAD_REQUEST");
              if (manager.adList != null) {
                // Iteration holds the list's monitor so other code synchronizing on it cannot
                // change it while ads are stopped.
                synchronized (manager.adList) {
                  // stop every other ad that is still loading
                  for (int index = 0; index < manager.adList.size(); index++) {
                    AdWrapper ad = manager.adList.get(index);
                    if (ad != null && (shownAd == null || !shownAd.equals(ad))) {
                      ad.stop();
                    }
                  }
                }
              }
              // Clearing the selection means the next message selects or loads a fresh ad instead
              // of reusing the one just shown.
              manager.selectedAd = null;
            } else {
              Logger.verbose("No ready ads for playing");
              listener.onAdError("No ready ads for playing");
              manager.adListeners.onAdError("No ready ads for playing");
            }
          }
        } else {
          context.requestAd();
        }

        // Returning false lets Handler also run its own handleMessage.
        return false;
      }
    });
  }

  final void requestAd() {
    // Load results and errors are not acted on here; a later handler message shows whatever the
    // manager has selected.
    AdsManager.getInstance().loadAds(this, new LoadListener() {
      @Override
      public final void onError(String message) {
      }

      @Override
      public final void onLoadResult(int result) {
      }

      @Override
      public final void onAdRequestResult(int result,
          String message) {
      }
    });
  }

  @Override
  public void onBackPressed() {
    // The base call finishes this activity, then GameActivity is brought to the front with earlier
    // activities above it cleared.
    super.onBackPressed();

    Intent gameIntent = new Intent(getApplicationContext(), GameActivity.class);
    gameIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(gameIntent);
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    super.onPrepareOptionsMenu(menu);
    menu.findItem(5).setVisible(!isMusicOn());
    menu.findItem(6).setVisible(isMusicOn());
    menu.findItem(3).setVisible(!fullScreen);
    menu.findItem(4).setVisible(fullScreen);
    menu.findItem(12).setVisible(!isVibrationOn());
    menu.findItem(13).setVisible(isVibrationOn());
    menu.findItem(7).setVisible(!isSfxOn());
    menu.findItem(8).setVisible(isSfxOn());

    return true;
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);
    // ids[i] gets titles[i], so the menu_titles array needs at least 11 entries in this order; id
    // 12, for example, takes titles[9].
    int[] ids = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 12, 13 };
    String[] titles = getResources().getStringArray(R.array.menu_titles);
    for (int i = 0; i < ids.length; i++) {
      menu.add(0, ids[i], 0, titles[i]);
    }
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean result = true;
    switch (item.getItemId()) {
    case 1:
      setGameMode(1);
      break;

    case 2:
      setGameMode(0);
      break;

    case 3:
      fullScreen = true;
      updateFullScreen();
      break;

    case 4:
      fullScreen = false;
      updateFullScreen();
      break;

    case 5:
      setMusicOn(true);
      break;

    case 6:
      setMusicOn(false);
      break;

    case 7:
      setSfxOn(true);
      break;

    case 8:
      setSfxOn(false);
      break;

    case 9:
      // restart from the first level
      synchronized (thread.lock) {
        thread.levelManager.currentLevel = 0;
        thread.levelGenerator = new LevelGenerator(thread.background, thread.bubbles, thread.blindBubbles, thread.frozenBubbles, thread.targetedBubbles, thread.blink, thread.won,
            thread.lost, thread.hurry, thread.compressorHead, thread.compressor, thread.launcher, thread.soundManager, thread.levelManager);
      }
      break;

    case 12:
      setVibrationOn(true);
      break;

    case 13:
      setVibrationOn(false);
      break;

    default:
      // Unknown ids return false so the platform keeps handling the selection.
      result = false;
    }

    return result;
  }

  @Override
  protected void onPause() {
    super.onPause();

    // The thread is paused before the level is read, so the saved index matches the stopped game.
    gameView.getThread().pause();

    // We should store the level here
    SharedPreferences preferences = getSharedPreferences("game", MODE_PRIVATE);
    SharedPreferences.Editor editor = preferences.edit();
    int currentLevel = preferences.getInt("level", 1);

    // Stores index + 1 only when it exceeds the saved value (default 1), so the stored level never
    // goes down: saved 3 with index 4 writes 5, while index 1 gives 2 and writes nothing.
    if (thread.getLevelIndex() + 1 > currentLevel) {
      editor.putInt("level", thread.getLevelIndex() + 1);
      editor.commit();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // Forwards the resume to the ad manager along with this activity.
    AdsManager.getInstance().onResume(this);
  }

  @Override
  public void onStop() {
    super.onStop();
    Logger.verbose("onStop called");
    // Pending ad requests tagged "LOAD_REQUEST" are cancelled once the activity is no longer
    // visible.
    HttpClientFactory.cancelAll(HttpClientFactory.getInstance(), "LOAD_REQUEST");
  }

  @Override
  public void onStart() {
    super.onStart();
    Logger.verbose("onStart called");
  }

  @Override
  protected void onSaveInstanceState(Bundle savedInstanceState) {
    super.onSaveInstanceState(savedInstanceState);
    // The thread writes its state into the bundle that onCreate later passes to restoreState.
    thread.saveState(savedInstanceState);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (gameView != null) {
      GameView view = gameView;
      GameView.GameThread gameThread = view.thread;
      // Teardown holds the same lock as the game thread, so the thread stops and cannot draw with
      // bitmaps recycled below.
      synchronized (gameThread.lock) {
        gameThread.running = false;
        // the holders' scaled bitmaps are recycled as well; unscaled, they are the bitmaps above
        boolean sharedBitmaps = gameThread.backgroundBitmap == gameThread.background.bitmap;
        gameThread.backgroundBitmap.recycle();
        gameThread.backgroundBitmap = null;
        // Each array is emptied and then dropped, so the recycled bitmaps are no longer reachable
        // through the thread.
        for (int i = 0; i < gameThread.bubbleBitmaps.length; i++) {
          gameThread.bubbleBitmaps[i].recycle();
          gameThread.bubbleBitmaps[i] = null;
        }
        gameThread.bubbleBitmaps = null;
        for (int i = 0; i < gameThread.blindBubbleBitmaps.length; i++) {
          gameThread.blindBubbleBitmaps[i].recycle();
          gameThread.blindBubbleBitmaps[i] = null;
        }
        gameThread.blindBubbleBitmaps = null;
        for (int i = 0; i < gameThread.frozenBubbleBitmaps.length; i++) {
          gameThread.frozenBubbleBitmaps[i].recycle();
          gameThread.frozenBubbleBitmaps[i] = null;
        }
        gameThread.frozenBubbleBitmaps = null;
        gameThread.blinkBitmap.recycle();
        gameThread.blinkBitmap = null;
        gameThread.wonBitmap.recycle();
        gameThread.wonBitmap = null;
        gameThread.lostBitmap.recycle();
        gameThread.lostBitmap = null;
        gameThread.hurryBitmap.recycle();
        gameThread.hurryBitmap = null;
        gameThread.penguinsBitmap.recycle();
        gameThread.penguinsBitmap = null;
        gameThread.compressorHeadBitmap.recycle();
        gameThread.compressorHeadBitmap = null;
        gameThread.compressorBitmap.recycle();
        gameThread.compressorBitmap = null;
        gameThread.lifeBitmap.recycle();
        gameThread.lifeBitmap = null;
        if (!sharedBitmaps) {
          gameThread.background.bitmap.recycle();
          for (int i = 0; i < gameThread.bubbles.length; i++) {
            gameThread.bubbles[i].bitmap.recycle();
          }
          for (int i = 0; i < gameThread.blindBubbles.length; i++) {
            gameThread.blindBubbles[i].bitmap.recycle();
          }
          for (int i = 0; i < gameThread.frozenBubbles.length; i++) {
            gameThread.frozenBubbles[i].bitmap.recycle();
          }
          for (int i = 0; i < gameThread.targetedBubbles.length; i++) {
            gameThread.targetedBubbles[i].bitmap.recycle();
          }
          gameThread.blink.bitmap.recycle();
          gameThread.won.bitmap.recycle();
          gameThread.lost.bitmap.recycle();
          gameThread.hurry.bitmap.recycle();
          gameThread.penguins.bitmap.recycle();
          gameThread.compressorHead.bitmap.recycle();
          gameThread.compressor.bitmap.recycle();
          gameThread.life.bitmap.recycle();
        }
        // Holder references are cleared in both cases, once any recycling they need is done.
        gameThread.background.bitmap = null;
        gameThread.background = null;
        for (int i = 0; i < gameThread.bubbles.length; i++) {
          gameThread.bubbles[i].bitmap = null;
          gameThread.bubbles[i] = null;
        }
        gameThread.bubbles = null;
        for (int i = 0; i < gameThread.blindBubbles.length; i++) {
          gameThread.blindBubbles[i].bitmap = null;
          gameThread.blindBubbles[i] = null;
        }
        gameThread.blindBubbles = null;
        for (int i = 0; i < gameThread.frozenBubbles.length; i++) {
          gameThread.frozenBubbles[i].bitmap = null;
          gameThread.frozenBubbles[i] = null;
        }
        gameThread.frozenBubbles = null;
        for (int i = 0; i < gameThread.targetedBubbles.length; i++) {
          gameThread.targetedBubbles[i].bitmap = null;
          gameThread.targetedBubbles[i] = null;
        }
        gameThread.targetedBubbles = null;
        gameThread.blink.bitmap = null;
        gameThread.blink = null;
        gameThread.won.bitmap = null;
        gameThread.won = null;
        gameThread.lost.bitmap = null;
        gameThread.lost = null;
        gameThread.hurry.bitmap = null;
        gameThread.hurry = null;
        gameThread.penguins.bitmap = null;
        gameThread.penguins = null;
        gameThread.compressorHead.bitmap = null;
        gameThread.compressorHead = null;
        gameThread.compressor.bitmap = null;
        gameThread.compressor = null;
        gameThread.life.bitmap = null;
        gameThread.life = null;
        gameThread.font = null;
        SoundManager soundManager = gameThread.soundManager;
        soundManager.context = null;
        soundManager.soundIds = null;
        // Releasing the sound pool frees its loaded sounds before the manager is dropped.
        soundManager.soundPool.release();
        soundManager.soundPool = null;
        gameThread.soundManager = null;
        gameThread.levelManager = null;
        gameThread.levelGenerator = null;
      }
      // Clears the view's reference to this activity, and the fields below drop this activity's
      // references to the view and thread.
      view.activityContext = null;
    }
    gameView = null;
    thread = null;
  }

  private void updateFullScreen() {
    // Each branch adds one flag and clears its opposite, so only one of the two flags is ever set
    // on the window.
    if (fullScreen) {
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
      getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
    } else {
      getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
    }
    // The layout pass lets the game view take the window size that the flag change produces.
    gameView.requestLayout();
  }

  /**
   * Class-level synchronization lets game code read the settings that the menu changes on the UI
   * thread.
   */
  public static synchronized int getGameMode() {
    return gameMode;
  }

  private static synchronized void setGameMode(int gameMode) {
    FrozenBubble.gameMode = gameMode;
  }

  public static synchronized boolean isMusicOn() {
    return musicOn;
  }

  private static synchronized void setMusicOn(boolean musicOn) {
    FrozenBubble.musicOn = musicOn;
  }

  public static synchronized boolean isVibrationOn() {
    return vibrationOn;
  }

  private static synchronized void setVibrationOn(boolean vibrationOn) {
    FrozenBubble.vibrationOn = vibrationOn;
  }

  public static synchronized boolean isSfxOn() {
    return sfxOn;
  }

  private static synchronized void setSfxOn(boolean sfxOn) {
    FrozenBubble.sfxOn = sfxOn;
  }
}
