package com.dortara.content;

import android.content.Context;

/**
 * Posts one event to the event server.
 */
public final class EventSender {
    public void send(int type, String code, String message, String stack, Context context) {
    }
}
