/*
 * Logs an init error message, then passes it to the optional single listener and after that to the
 * manager's initListeners; the listener may be null, but the manager's initListeners is
 * dereferenced directly.
 */
package com.dortara.content;

import android.app.Activity;

import com.androidtools.Logger;

import net.welrora.ads.AdsManager;
import net.welrora.ads.InitSdksListener;

/**
 * Delivers an init error to the given listener, if any, and to the manager's init listeners.
 */
public final class AdErrorNotifier implements Runnable {
    final AdsManager manager;
    final InitSdksListener listener;
    final String message;
    final Activity activity;

    public AdErrorNotifier(AdsManager manager, InitSdksListener listener, String message, Activity activity) {
        this.manager = manager;
        this.listener = listener;
        this.message = message;
        this.activity = activity;
    }

    @Override
    public final void run() {
        Logger.errorMessage(this.message);
        if (this.listener != null) {
            this.listener.onError(this.message);
        }
        this.manager.initListeners.onError(this.message);
    }
}
