/*
 * Fires tracker URLs with a blocking OkHttp GET when AdScheduler allows traffic. Otherwise, and on
 * any IOException, it hands the URL to Tracker and registers NetworkReceiver for connectivity
 * changes.
 */
package com.elmelia.ads.lw;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.dortara.content.AdScheduler;
import com.dortara.content.HttpClientFactory;
import com.dortara.content.NetworkReceiver;
import com.dortara.content.Tracker;

import java.io.IOException;

import okhttp3.Request;

/**
 * GETs tracker URLs. Without a network, or when the GET fails, the URL is kept by Tracker and fired
 * again on the next connectivity change.
 */
public class LVDONetworkManager {
	private static String logTag = LVDONetworkManager.class.getSimpleName();

	public static void doGet(String url) {
		Context context = LVDOAdUtil.context;
		if (AdScheduler.checkTrafficLimit(context)) {
			try {
				// execute() blocks the calling thread until the response arrives; close() releases
				// the response, whose body is never read.
				HttpClientFactory.getInstance().newCall(new Request.Builder().url(url).build()).execute().close();
				return;
			} catch (IOException e) {
				LVDOAdUtil.log(logTag, "Tracker failed: " + e.getMessage());
			}
		}
		// Reached only when traffic is refused or the GET threw, because a successful GET returns
		// above.
		Tracker.getInstance().track(url);
		NetworkReceiver.getInstance().register(context, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}
}
