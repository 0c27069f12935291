package sports.balls.crash.util;

import java.util.Random;

/**
 * counts runs parallel to items, and total is the sum of all counts.
 */
public final class WeightedPicker {
  BitmapHolder[] items;
  int[] counts;
  int total;

  public WeightedPicker(BitmapHolder[] items) {
    this.items = items;
    this.counts = new int[items.length];
    this.total = 0;
  }

  // Returns the index of the randomly chosen n-th item with a non-zero count, wrapping around the items
  public final int pick(Random rand) {
    // With every count zero there is none to choose: the first item stands in.
    if (total == 0) {
      return 0;
    }
    int i = -1;
    int pick = rand.nextInt() % items.length;

    if (pick < 0) {
      pick = -pick;
    }

    int marker = -1;
    // Only whether a count is zero matters; counts {0,2,0,1} with pick 2 visit index 1, then 3,
    // then wrap to 1 and return 1.
    while (marker != pick) {
      i++;
      if (i == items.length) {
        i = 0;
      }
      if (counts[i] != 0) {
        marker++;
      }
    }
    return i;
  }

  public final void add(BitmapHolder bubble) {
    // bubble must be the same instance as an entry of items; otherwise index is -1 and the
    // increment throws.
    int index = indexOf(bubble);
    counts[index]++;
    total++;
  }

  final int indexOf(BitmapHolder bubble) {
    for (int i = 0; i < items.length; i++) {
      if (items[i] == bubble) {
        return i;
      }
    }
    return -1;
  }
}
