/*
 * Sends single JSON events as asynchronous POSTs through the shared OkHttp client.
 */
package com.dortara.content;

import android.content.Context;

import com.androidtools.Logger;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

import sports.balls.crash.R;

/**
 * Posts one event to the event server, asynchronously.
 */
public final class EventSender {
    public void send(int type, String code, String message, String stack, Context context) {
        // The event gets the current time and no payload.
        post(EventQueue.toJson(type, code, message, stack, System.currentTimeMillis(), null, context), context);
    }

    void post(final JSONObject event, Context context) {
        // The target comes from the events_url string resource; the body is the event's JSON text.
        Request request = new Request.Builder().url(context.getString(R.string.events_url))
                .post(RequestBody.create(MediaType.get("application/json; charset=utf-8"), event.toString())).build();
        // enqueue returns at once; the callbacks run on an OkHttp worker thread, not the caller's.
        HttpClientFactory.getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failed post is only logged; the event is not kept or sent again.
                Logger.error("Event not sent: " + event, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                Logger.verbose("Event sent (" + response.code() + "): " + event);
                // Closing the response releases its body and connection.
                response.close();
            }
        });
    }
}
