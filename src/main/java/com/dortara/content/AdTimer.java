/*
 * Holds one shared static start time; it stays 0 until some code sets it.
 */
package com.dortara.content;

/**
 * When the current ad load started; read to log how long an ad took to become available.
 */
public final class AdTimer {
    public static long startTime;
}
