package com.dortara.content;

/**
 * Ends a TimeoutGuard countdown: clears its flag, then runs the action.
 */
final class ExpiryCallable implements Runnable {
    final TimerState state;
    final DelayedAction action;

    ExpiryCallable(TimerState state, DelayedAction action) {
        this.state = state;
        this.action = action;
    }

    @Override
    public final void run() {
        this.state.active = false;
        this.action.execute();
    }
}
