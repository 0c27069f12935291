/*
 * One callback taking a single success flag.
 */
package com.dortara.content;

/**
 * Told once per load whether an ad wrapper became available.
 */
public interface SdkInitCallback {
    void onInitCompleted(boolean success);
}
