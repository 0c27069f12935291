/*
 * One callback taking an int result code.
 */
package com.dortara.content;

/**
 * Result of preparing a VAST tag: 100 when it is ready to request, 101 when it failed.
 */
interface TagPreparedCallback {
    void onTagResult(int result);
}
