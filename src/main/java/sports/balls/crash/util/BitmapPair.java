/*
 * Groups two bitmap holders with a counter starting at zero.
 */
package sports.balls.crash.util;

public final class BitmapPair {
  BitmapHolder first;
  BitmapHolder second;
  int count;

  public BitmapPair(BitmapHolder first, BitmapHolder second) {
    this.first = first;
    this.second = second;
    this.count = 0;
  }
}
