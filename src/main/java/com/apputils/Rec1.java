package com.apputils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dortara.content.Rec1CleanupTask;
import com.dortara.content.TimeoutGuard;
import com.dortara.content.Tracker;

/**
 * Background job receiver, woken by AdScheduler's alarm. A run marks itself in progress, has
 * TimeoutGuard run its cleanup 10 s later and fires the kept tracker URLs again. TimeoutGuard holds
 * one countdown, so no run starts while another receiver's countdown is active.
 */
public class Rec1 extends BroadcastReceiver {
    public static boolean inProgress;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (inProgress || TimeoutGuard.isActive()) {
            return;
        }
        inProgress = true;
        TimeoutGuard.setAction(new Rec1CleanupTask(this, context.getApplicationContext()));
        TimeoutGuard.touch();
        Tracker.getInstance().flush();
    }
}
