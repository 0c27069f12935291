package com.dortara.content;

/**
 * Timer for guarding delayed actions.
 * A touch posts the pending action with a 10 second delay unless one is already scheduled,
 * and records the time of the touch.
 */
public final class TimeoutGuard {

    private static long lastTouchMillis = 0L;
    private static DelayedAction pendingAction;
    private static TimerState guard = new TimerState();

    /** Record a touch and schedule the pending action if none is scheduled yet. */
    public static void touch() {
        lastTouchMillis = System.currentTimeMillis();
        // Touches while the countdown is active do not restart it. The action fires 10 s after the
        // first touch, not the last one.
        if (pendingAction != null && guard != null && !guard.active) {
            schedule(guard, pendingAction);
        }
    }

    /** Set the action to execute when the countdown expires. */
    public static void setAction(DelayedAction action) {
        pendingAction = action;
    }

    /** Cancel the pending action and reset state. */
    public static void cancel() {
        // A zero timestamp makes isActive false, since the elapsed time is then the whole clock
        // value.
        lastTouchMillis = 0L;
        if (guard != null) {
            if (guard.handler != null && guard.pendingRunnable != null) {
                guard.handler.removeCallbacks(guard.pendingRunnable);
            }
            guard.active = false;
        }
    }

    /** Returns true if touched within the last 10 seconds. */
    public static boolean isActive() {
        // For a touch at time t, this stays true through t+9999 ms and is false from t+10000.
        long inactiveTime = System.currentTimeMillis() - lastTouchMillis;
        boolean active = inactiveTime < 10000L;
        return active;
    }

    private static void schedule(TimerState state, DelayedAction action) {
        // Marked active before posting, so touches during the delay schedule nothing. The handler
        // must be set, or postDelayed throws.
        state.active = true;
        if (state.handler != null && state.pendingRunnable != null) {
            // Drops any earlier runnable, so at most one expiry is ever pending.
            state.handler.removeCallbacks(state.pendingRunnable);
        }
        state.pendingRunnable = new ExpiryRunnable(state, action);
        state.handler.postDelayed(state.pendingRunnable, 10000L);
    }
}
