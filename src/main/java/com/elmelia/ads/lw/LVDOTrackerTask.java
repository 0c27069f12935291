/*
 * Fires one tracking request off the main thread: the tracker URL is built from the base URL,
 * tracker type and context, then fetched with a GET.
 */
package com.elmelia.ads.lw;

import android.content.Context;
import android.os.AsyncTask;

import com.dortara.content.AdUrlBuilder;

public class LVDOTrackerTask extends AsyncTask<Object, Object, Object> {
	private static String logTag = LVDOTrackerTask.class.getSimpleName();
	private String url;
	private LVDOConstants.TrackerType trackerType;
	private Context context;

	public LVDOTrackerTask(String url, LVDOConstants.TrackerType trackerType, Context context) {
		this.url = url;
		this.trackerType = trackerType;
		this.context = context;
	}

	/**
	 * Any exception from building or fetching is logged and swallowed, so the task always
	 * completes with a null result.
	 */
	private Void fireTracker() {
		try {
			String trackerUrl = AdUrlBuilder.buildTrackerUrl(url, trackerType, context);
			LVDOAdUtil.log(logTag, "Calling tracker :" + trackerUrl);

			LVDONetworkManager.doGet(trackerUrl);
		} catch (Exception ae) {
			LVDOAdUtil.log(logTag, "Exception in firing tracker " + (ae == null ? "" : ae.getMessage()));
		}

		return null;
	}

	@Override
	protected Object doInBackground(Object... params) {
		return fireTracker();
	}
}
