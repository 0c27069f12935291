/*
 * A single callback with no arguments and no result.
 */
package com.dortara.content;

/**
 * The action TimeoutGuard runs once its countdown expires.
 */
public interface DelayedAction {
    void execute();
}
