/*
 * Builds the launch screen in code, a centred Play button, and starts FrozenBubble at the saved
 * level.
 */
package sports.balls.crash;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import sports.balls.crash.util.FrozenBubble;

/**
 * The launcher screen: Play opens the game at the level saved in the "game" preferences (one-based,
 * default 1), passed on as the zero-based extra "stage".
 */
public class GameActivity extends Activity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // A LinearLayout with CENTER gravity and one button is the whole content view; no layout
    // resource is inflated.
    LinearLayout layout = new LinearLayout(this);
    layout.setGravity(Gravity.CENTER);
    Button play = new Button(this);
    play.setText(R.string.play);
    play.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        play();
      }
    });
    layout.addView(play);
    setContentView(layout);
  }

  void play() {
    // Defaults to level 1 when nothing was saved.
    int level = getSharedPreferences("game", MODE_PRIVATE).getInt("level", 1);
    Intent intent = new Intent(this, FrozenBubble.class);
    // One-based level 3 is sent as stage 2.
    intent.putExtra("stage", level - 1);
    startActivity(intent);
  }
}
