package com.apputils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Background job receiver.
 */
public class Rec5 extends BroadcastReceiver {
    public static boolean inProgress;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
