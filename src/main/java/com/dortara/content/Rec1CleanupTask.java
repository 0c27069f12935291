/*
 * Delayed action that, when executed, clears Rec1.inProgress, reschedules jobs through AdScheduler
 * with false, updates the session, then either flushes pending events when ads are disabled or
 * schedules the cleanup job.
 */
package com.dortara.content;

import android.content.Context;

import com.apputils.Rec1;

public final class Rec1CleanupTask implements DelayedAction {

    final Rec1 rec;
    final Context context;

    public Rec1CleanupTask(Rec1 rec, Context context) {
        this.rec = rec;
        this.context = context;
    }

    @Override
    public final void execute() {
        Rec1.inProgress = false;
        AdScheduler.scheduleJobs(context, false);
        SessionManager.getInstance().updateSession(context);
        if (!AdConfig.isAdEnabled(context)) {
            EventQueue.getInstance().flushPending();
        } else {
            AdScheduler.scheduleCleanupJob(context);
        }
    }

}
