/*
 * A single process-wide broadcast receiver: when a broadcast arrives and the traffic limit check
 * passes, it flushes tracker data and pending scheduler callbacks and then unregisters itself. The
 * registered flag stops double registration and makes unregister do nothing when the receiver is
 * not registered.
 */
package com.dortara.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public final class NetworkReceiver extends BroadcastReceiver {
    private static NetworkReceiver instance;
    private boolean registered;

    public static NetworkReceiver getInstance() {
        if (instance == null) {
            instance = new NetworkReceiver();
        }
        return instance;
    }

    /**
     * Returns the intent from registerReceiver on the first call and null once the receiver is
     * already registered.
     */
    public final Intent register(Context context, IntentFilter filter) {
        Intent intent = null;
        try {
            if (!this.registered) {
                intent = context.registerReceiver(this, filter);
            }
            return intent;
        } finally {
            this.registered = true;
        }
    }

    /**
     * Returns true only when this call actually unregistered the receiver.
     */
    public final boolean unregister(Context context) {
        boolean result = false;
        if (this.registered) {
            context.unregisterReceiver(this);
            this.registered = false;
            result = true;
        }
        return result;
    }

    public final void onReceive(Context context, Intent intent) {
        if (AdScheduler.checkTrafficLimit(context)) {
            Tracker.getInstance().flush();
            AdScheduler.flushPendingCallbacks();
            // After a flush the receiver unregisters, so later broadcasts do nothing until
            // register is called again.
            unregister(context);
        }
    }
}
