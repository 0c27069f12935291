/*
 * Runnable holding a countdown's state and the action to run when it ends.
 */
package com.dortara.content;

/**
 * Ends a TimeoutGuard countdown: clears its flag, then runs the action.
 */
final class ExpiryRunnable implements Runnable {
    final TimerState state;
    final DelayedAction action;

    ExpiryRunnable(TimerState state, DelayedAction action) {
        this.state = state;
        this.action = action;
    }

    @Override
    public final void run() {
        // Cleared first, so while the action runs the countdown already reads as inactive.
        this.state.active = false;
        this.action.execute();
    }
}
