package com.dortara.content;

import android.os.Handler;
import android.os.Looper;

/**
 * TimeoutGuard's countdown: whether it runs, and the runnable posted on the main looper.
 */
final class TimerState {
    boolean active;
    /**
     * Bound to the main looper, so posted runnables run on the main thread whatever thread posts
     * them.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    Runnable pendingRunnable;
}
