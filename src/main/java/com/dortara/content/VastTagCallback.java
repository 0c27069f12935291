/*
 * Acts on the result of tag preparation for a VastAdWrapper. On 100 it records the request time
 * and starts an HttpFetchTask for the tag with a fresh cache buster. Any other code marks the
 * wrapper not ready and reports the failure through notifyResult.
 */
package com.dortara.content;

import android.os.AsyncTask;
import android.os.Build;

import com.androidtools.Logger;

final class VastTagCallback implements TagPreparedCallback {
    final VastAdWrapper owner;

    VastTagCallback(VastAdWrapper owner) {
        this.owner = owner;
    }

    public final void onTagResult(int result) {
        if (result == 100) {
            this.owner.requestTime = System.currentTimeMillis();
            Logger.verbose("Vast request");
            if (this.owner.tagUrl != null) {
                // Cancelling the earlier fetch keeps a stale response from replacing the player,
                // because AsyncTask does not call onPostExecute for a cancelled task.
                if (this.owner.requestTask != null) {
                    this.owner.requestTask.cancel(true);
                }
                this.owner.requestTask = new HttpFetchTask(this.owner);
                String requestUrl = VastTagUtils.appendCacheBuster(this.owner.tagUrl);
                Logger.verboseFormatted("Request: %s", requestUrl);
                // From API 11 on, execute queues tasks on a serial executor, so the thread pool is
                // chosen explicitly to keep this fetch from waiting behind other AsyncTasks.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    this.owner.requestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{requestUrl});
                } else {
                    this.owner.requestTask.execute(new String[]{requestUrl});
                }
            } else {
                Logger.errorMessage("Can't request ad, tag is null");
                this.owner.vastReady = false;
                this.owner.notifyResult("Can't request ad, tag is null", true);
            }
            // The return keeps a successful result from falling through to the failure handling
            // below.
            return;
        }
        Logger.errorMessage("Failed setting tag");
        this.owner.vastReady = false;
        this.owner.notifyResult("Failed setting tag", true);
    }
}
