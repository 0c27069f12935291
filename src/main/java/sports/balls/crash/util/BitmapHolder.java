/*
 * Holds a bitmap with an integer index fixed at construction.
 */
package sports.balls.crash.util;

import android.graphics.Bitmap;

final class BitmapHolder {
  public Bitmap bitmap;
  public int index;

  BitmapHolder(int i) {
    this.index = i;
  }
}
