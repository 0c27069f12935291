package sports.balls.crash.util;

/**
 * Two bitmap holders with a count that starts at zero.
 */
public final class BitmapPair {
  BitmapHolder first;
  BitmapHolder second;
  int count;

  public BitmapPair(BitmapHolder bubble1, BitmapHolder bubble2) {
    this.first = bubble1;
    this.second = bubble2;
    this.count = 0;
  }
}
