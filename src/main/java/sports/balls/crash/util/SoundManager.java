/*
 * Loads every sound resource into one SoundPool at construction and plays them by index.
 * FrozenBubble's sound, music and vibration settings are checked on every call. The music stream
 * id is kept, so updateMusic starts the loop only once and stops it when play or the setting ends.
 */
package sports.balls.crash.util;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.os.Vibrator;

import sports.balls.crash.R;

/**
 * Plays the game's sounds while sound is on, loops the music while music is on, and vibrates on a
 * loss while vibration is on (the settings of FrozenBubble).
 */
public class SoundManager {
  public static final int SOUND_LAUNCH = 0;
  public static final int SOUND_STICK = 1;
  public static final int SOUND_POP = 2;
  public static final int SOUND_COMPRESSOR = 3;
  public static final int SOUND_WON = 4;
  public static final int SOUND_LOST = 5;
  public static final int SOUND_HURRY = 6;
  private static final int MUSIC = 7;
  /**
   * Positions must match the SOUND_ constants and MUSIC, since playSound and updateMusic index
   * soundIds by those values.
   */
  private static final int[] RESOURCES = { R.raw.launch, R.raw.stick, R.raw.pop, R.raw.compressor_sound,
      R.raw.won_sound, R.raw.lost_sound, R.raw.hurry_sound, R.raw.music };

  Context context;
  int[] soundIds;
  SoundPool soundPool;
  private int musicStream;

  public SoundManager(Context context) {
    this.context = context;
    soundPool = new SoundPool.Builder().setMaxStreams(4)
        .setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).build()).build();
    soundIds = new int[RESOURCES.length];
    for (int i = 0; i < RESOURCES.length; i++) {
      // SoundPool loads asynchronously, so a play made straight after construction may be silent
      // until its sample is ready.
      soundIds[i] = soundPool.load(context, RESOURCES[i], 1);
    }
  }

  public final void playSound(int sound) {
    if (FrozenBubble.isSfxOn()) {
      // Full volume on both channels, priority 1, no loop, normal rate.
      soundPool.play(soundIds[sound], 1, 1, 1, 0, 1);
    }
  }

  /** Loops the music while the game plays and music is on, else stops it. */
  public final void updateMusic(boolean playing) {
    if (playing && FrozenBubble.isMusicOn() && musicStream == 0) {
      // A loop of -1 repeats forever at half volume and priority 0. A nonzero id marks the music
      // as running, and a failed play returns 0, so the next call tries again.
      musicStream = soundPool.play(soundIds[MUSIC], 0.5f, 0.5f, 0, -1, 1);
    } else if (!(playing && FrozenBubble.isMusicOn()) && musicStream != 0) {
      soundPool.stop(musicStream);
      // Resetting to 0 lets a later call start the music afresh.
      musicStream = 0;
    }
  }

  public final void vibrate() {
    if (FrozenBubble.isVibrationOn()) {
      ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(400);
    }
  }
}
