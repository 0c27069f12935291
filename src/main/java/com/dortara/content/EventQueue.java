/*
 * Shared singleton that collects events as JSON and sends them as a batch. Events are built and
 * stored under the instance lock; flushPending copies and empties the list under the lock, then
 * posts each copy through an EventSender outside it. When the traffic check refuses, the list
 * stays as it is and this instance becomes a pending callback whose run flushes again.
 */
package com.dortara.content;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.androidtools.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Queue of events for the event server. Without a network, a flush keeps the queue and waits for
 * a connectivity change.
 */
public final class EventQueue implements Runnable {
    private static EventQueue instance;
    private final List<JSONObject> events = new ArrayList<>();
    private Context context;

    public static synchronized EventQueue getInstance() {
        if (instance == null) {
            instance = new EventQueue();
        }
        return instance;
    }

    public synchronized void addEvent(int type, String code, String message, String stack, long time, JsonObjectWrapper payload, Context context) {
        // Each call replaces the stored context with the application context, so whenever an event
        // is queued flushPending has a context to use.
        this.context = context.getApplicationContext();
        JSONObject event = toJson(type, code, message, stack, time, payload, context);
        events.add(event);
        Logger.verbose("Event queued: " + event);
    }

    public void flushPending() {
        List<JSONObject> sending;
        synchronized (this) {
            // Returning on an empty list also covers a queue that has never stored a context.
            if (events.isEmpty()) {
                return;
            }
            if (!AdScheduler.checkTrafficLimit(context)) {
                Logger.verbose("No network, " + events.size() + " events wait");
                NetworkReceiver.getInstance().register(context, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
                AdScheduler.addPendingCallback(this);
                return;
            }
            // Copying then clearing under the lock means events added while sending wait for the
            // next flush and none is sent twice.
            sending = new ArrayList<>(events);
            events.clear();
        }
        EventSender sender = new EventSender();
        for (JSONObject event : sending) {
            sender.post(event, context);
        }
    }

    /** Run as a pending callback once the network is back. */
    @Override
    public void run() {
        flushPending();
    }

    static JSONObject toJson(int type, String code, String message, String stack, long time, JsonObjectWrapper payload, Context context) {
        JSONObject event = new JSONObject();
        try {
            event.put("type", type);
            event.put("code", code);
            event.put("message", message);
            event.put("stack", stack);
            event.put("time", time);
            event.put("session", SessionManager.getInstance().getSessionId(context));
            // org.json's put removes the key for a null value, so a null code, message, stack,
            // session or payload leaves that key out.
            event.put("payload", payload == null ? null : payload.toJson());
        } catch (JSONException e) {
            Logger.error("Event is incomplete", e);
        }
        return event;
    }
}
