/*
 * Checks that Play starts FrozenBubble one stage below the saved level: a saved level of 3 gives
 * stage 2, so saved levels count from 1 and stages from 0.
 */
package sports.balls.crash;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import sports.balls.crash.util.FrozenBubble;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

  @Test
  public void playStartsTheGameAtTheSavedLevel() {
    GameActivity activity = Robolectric.setupActivity(GameActivity.class);
    // Written after startup, so the level is read when Play is clicked.
    activity.getSharedPreferences("game", 0).edit().putInt("level", 3).commit();
    ViewGroup content = activity.findViewById(android.R.id.content);
    ((ViewGroup) content.getChildAt(0)).getChildAt(0).performClick();

    Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
    assertEquals(FrozenBubble.class.getName(), started.getComponent().getClassName());
    assertEquals(2, started.getIntExtra("stage", -1));
  }
}
