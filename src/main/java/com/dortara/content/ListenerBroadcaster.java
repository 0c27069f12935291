/*
 * Forwards ad SDK callbacks to a set of registered listeners, so one object can stand in for many
 * InitSdksListener, LoadListener and AdEventListener registrations. The set is copy-on-write:
 * listeners can be added or removed while a callback is being delivered, and each loop sees the
 * set as it was when the loop began. Each typed callback casts the whole set to one listener
 * interface, so every registered listener must implement the interface of every callback it will
 * receive; a listener of another type raises ClassCastException when the loop reaches it.
 */
package com.dortara.content;

import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import net.welrora.ads.AdEventListener;
import net.welrora.ads.InitSdksListener;
import net.welrora.ads.LoadListener;

public final class ListenerBroadcaster<T> implements InitSdksListener, LoadListener, AdEventListener {
    /**
     * The set rejects duplicates, so adding the same listener twice delivers each callback to it
     * once.
     */
    private final Set<T> listeners = new CopyOnWriteArraySet();

    public final void clearListeners() {
        this.listeners.clear();
    }

    public final void addListener(T listener) {
        if (listener != null) {
            this.listeners.add(listener);
        }
    }

    public final void removeListener(T listener) {
        if (listener != null) {
            this.listeners.remove(listener);
        }
    }

    public final void onStart() {
        for (AdEventListener listener : (Set<AdEventListener>) (Set) this.listeners) {
            listener.onStart();
        }
    }

    public final void onAdComplete() {
        for (AdEventListener listener : (Set<AdEventListener>) (Set) this.listeners) {
            listener.onAdComplete();
        }
    }

    public final void onAdClose() {
        for (AdEventListener listener : (Set<AdEventListener>) (Set) this.listeners) {
            listener.onAdClose();
        }
    }

    public final void onAdClick() {
        for (AdEventListener listener : (Set<AdEventListener>) (Set) this.listeners) {
            listener.onAdClick();
        }
    }

    public final void onAdError(String message) {
        for (AdEventListener listener : (Set<AdEventListener>) (Set) this.listeners) {
            listener.onAdError(message);
        }
    }

    public final void onInitResult(int result) {
        for (InitSdksListener listener : (Set<InitSdksListener>) (Set) this.listeners) {
            listener.onInitResult(result);
        }
    }

    /**
     * Unlike the other callbacks, onError checks types, because both init and load listeners
     * declare it; a listener implementing both gets only the InitSdksListener call, and one
     * implementing neither is skipped.
     */
    public final void onError(String message) {
        Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            T listener = (T) it.next();
            if (listener instanceof InitSdksListener) {
                ((InitSdksListener) listener).onError(message);
            } else if (listener instanceof LoadListener) {
                ((LoadListener) listener).onError(message);
            }
        }
    }

    public final void onAdRequestResult(int result, String name) {
        for (LoadListener listener : (Set<LoadListener>) (Set) this.listeners) {
            listener.onAdRequestResult(result, name);
        }
    }

    public final void onLoadResult(int result) {
        for (LoadListener listener : (Set<LoadListener>) (Set) this.listeners) {
            listener.onLoadResult(result);
        }
    }
}
