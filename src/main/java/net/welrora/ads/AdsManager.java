/*
 * A process-wide singleton holds the parsed ad wrappers and runs one load round at a time. loadAds
 * enforces the minimum gap since the last shown ad, then filters wrappers by playback type, cast
 * session and preload flag. It initializes each kept wrapper and starts its request, either all at
 * once or one by one through a queue advanced by loadNext. selectAd draws from candidates, a list
 * the round recreates empty, weighting each wrapper by its chance. Results go to the listener
 * passed in and to each broadcaster field; the class also builds encrypted POST requests and sends
 * local broadcasts with ad timing values.
 */
package net.welrora.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;

import com.androidtools.Logger;
import com.dortara.content.AdErrorNotifier;
import com.dortara.content.AdTimer;
import com.dortara.content.AdUtils;
import com.dortara.content.ErrorReporter;
import com.dortara.content.ListenerBroadcaster;
import com.dortara.content.SdkInitListener;
import com.dortara.content.TextUtil;
import com.dortara.content.VastAdWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

public final class AdsManager {
    /**
     * Created on the first getInstance call.
     */
    private static AdsManager instance;
    public InitSdksListener initListener;
    public JSONObject config;
    /**
     * Minimum milliseconds between shown ads, compared with the time since the stored last-ad
     * timestamp.
     */
    public long minDelay;
    public LoadListener loadListener;
    public boolean sequential;
    public AdWrapper selectedAd;
    /**
     * Cleared by loadAds and by AdWrapper.showAd when an ad cannot play.
     */
    public boolean loading;
    public List<AdWrapper> adList;
    public List<AdWrapper> activeAds;
    public List<AdWrapper> candidates;
    public PlaybackOrientation orientation = PlaybackOrientation.AUTO;
    public ListenerBroadcaster<LoadListener> loadListeners = new ListenerBroadcaster<>();
    public ListenerBroadcaster<InitSdksListener> initListeners = new ListenerBroadcaster<>();
    public ListenerBroadcaster<AdEventListener> adListeners = new ListenerBroadcaster<>();
    /**
     * Wrappers still waiting for a request in sequential mode; loadNext takes them from the front.
     */
    private List<AdWrapper> queue;
    private CastSession castSession;
    private PlaybackType playbackFilter = PlaybackType.ALL;
    /**
     * When non-null, loadAds reads this list instead of adList and skips the min-delay check; it
     * is cleared after one round.
     */
    private List<AdWrapper> tempAds;
    /**
     * onResume reloads tempAds only for the activity with this hash, then resets it to 0.
     */
    private int resumeActivityHash;
    /**
     * Limits one round to wrappers with preload set; loadAds clears it afterwards.
     */
    private boolean preloadOnly;
    private boolean queueStarted;
    private int pendingRequest = -1;

    public static AdsManager getInstance() {
        if (AdsManager.instance == null) {
            AdsManager.instance = new AdsManager();
        }
        return AdsManager.instance;
    }

    /**
     * Copies params into a JSON object, encrypts its text with TextUtil and sends it as an
     * octet-stream POST tagged LOAD_REQUEST. If a put fails, the error is reported and the request
     * still goes out with the entries added so far.
     */
    public static Request buildRequest(String url, HashMap<String, String> params){
        JSONObject requestBodyJson = new JSONObject();
        try {
            for (Map.Entry<String, String> e : params.entrySet()){
                requestBodyJson.put(e.getKey(), e.getValue());
            }
        } catch(Exception e) {
            ErrorReporter.reportError(ErrorReporter.errorCodeEncryptRequestBody, e.getMessage(), e);
            Logger.error("Exception in creation of encrypted request body", e);
        }
        String encryptedBody = TextUtil.encrypt(requestBodyJson.toString(), 1);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/octet-stream; charset=utf-8"), encryptedBody);
        return new Request.Builder().url(url).post(requestBody).tag("LOAD_REQUEST").build();
    }

    /**
     * Any argument of -1 leaves out its extra, so receivers must handle missing keys.
     */
    public static void broadcastAdParams(Context context, int minIntervalSeconds, long minDelay, long lastAd){
        Intent intent = new Intent("videoAdParams");
        if(minIntervalSeconds!=-1) {
            intent.putExtra("iss", minIntervalSeconds);
        }
        if(minDelay!=-1) {
            intent.putExtra("md", minDelay);
        }
        if(lastAd!=-1) {
            intent.putExtra("lst", lastAd);
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void notifyInitError(AdsManager adsManager, Activity activity, InitSdksListener listener, String errorMessage) {
        // Runs the notifier on the activity's UI thread.
        activity.runOnUiThread(new AdErrorNotifier(adsManager, listener, errorMessage, activity));
    }

    /**
     * Forwards resume to each wrapper, reporting an exception per wrapper without stopping the
     * loop. It then starts a new load from tempAds if this activity is the one recorded.
     */
    public final void onResume(Activity activity) {

        Logger.verbose("onResume called");

        if (this.adList != null) {

            for (AdWrapper adWrapper : this.adList) {
                try {
                    adWrapper.onResume(activity);
                } catch (Exception e) {
                    Logger.error("onResume error:", e);
                    ErrorReporter.reportError(ErrorReporter.errorCode105, "onResume error:", e);
                }
            }
        }

        // The hash is reset before loading so that a second resume does not repeat the load.
        if(this.resumeActivityHash == activity.hashCode() && this.tempAds != null && this.tempAds.size() > 0 && activity != null) {
            Logger.verbose("Reading ads from temp list");
            this.resumeActivityHash = 0;
            this.loadAds(activity, this.loadListener);
        }
    }

    /**
     * Starts the next queued wrapper, and does nothing on an empty queue; queue exists only after
     * loadAds has run.
     */
    public final void loadNext(Context context) {
        if(queue.size()>0){
            AdWrapper requestNext = queue.remove(0);
            requestNext.startAdRequest(context);
        }
    }

    /**
     * Without adList it reports an error. Otherwise, unless tempAds is set, a call within minDelay
     * of the last shown ad reports 101: with minDelay 60000 and a last ad 20000 ms ago, no load
     * happens. If not, it rebuilds the lists, starts the kept wrappers and reports 100, even when
     * none qualified. Exceptions are reported, and only the listener passed in hears of them.
     */
    public final void loadAds(Context context, LoadListener loadListener) {

        try {
            AdTimer.startTime = System.currentTimeMillis();
            this.loadListener = loadListener;
            boolean adsConfigFound = this.adList != null;

            if (!adsConfigFound) {
                String message = "AdsManager data not valid. Did you call initSdks(Activity activity,InitSdksListener listener) in onCreate of your main activity?";
                if (loadListener != null) {
                    loadListener.onError(message);
                }

                this.loadListeners.onError(message);
            } else {

                SharedPreferences sharedPreferences = context.getSharedPreferences("net.welrora.prefkey", Context.MODE_PRIVATE);

                Logger.verboseFormatted("Min delay between ads: %s", AdUtils.formatDuration(this.minDelay));

                long lastAd = sharedPreferences.getLong("net.welrora.lastad", 0);

                // With no stored timestamp lastAd is 0, so elapsed is the whole epoch time and the
                // delay check passes.
                long elapsed = System.currentTimeMillis() - lastAd;

                broadcastAdParams(context, -1, -1, lastAd);

                // No min delay when loading temp ads
                if (elapsed < this.minDelay && this.tempAds == null) {
                    Logger.verboseFormatted("Min ad delay not reached. Time elapsed: %s", AdUtils.formatDuration(elapsed));
                    if (loadListener != null) {
                        loadListener.onLoadResult(101);
                    }
                    this.loadListeners.onLoadResult(101);

                } else {
                    // Min delay reached

                    this.loading = false;

                    this.queueStarted= false;

                    // Fresh synchronized lists each round drop anything left over from the
                    // previous round.
                    this.candidates = Collections.synchronizedList(new ArrayList<AdWrapper>());

                    this.activeAds= Collections.synchronizedList(new ArrayList<AdWrapper>());

                    this.queue= Collections.synchronizedList(new LinkedList<AdWrapper>());

                    List<AdWrapper> availableAds = this.tempAds != null ? this.tempAds : this.adList;

                    for (AdWrapper adWrapper : availableAds) {

                        // A wrapper passes if its type equals the filter or the filter is ALL.
                        boolean playbackMatch = adWrapper.playbackType.equals(this.playbackFilter) || this.playbackFilter.equals(PlaybackType.ALL);

                        if(playbackMatch) {
                            // With a cast session, only VastAdWrapper instances configured for
                            // CAST or ALL are kept, and each one gets the session.
                            if (castSession != null) {
                                if(adWrapper instanceof VastAdWrapper) {
                                    boolean castConfigMatch = adWrapper.playbackType.equals(PlaybackType.CAST) || adWrapper.playbackType.equals(PlaybackType.ALL);
                                    if(castConfigMatch) {
                                        ((VastAdWrapper) adWrapper).setExternalPlayback(castSession);
                                    } else {
                                        continue;
                                    }
                                } else {
                                    continue;
                                }
                            }
                            if(this.preloadOnly && !adWrapper.preload) {
                                continue;
                            }
                            // Every kept wrapper also goes into queue, but the queue is used only
                            // in sequential mode.
                            this.activeAds.add(adWrapper);
                            this.queue.add(adWrapper);
                            // Must come before startAdRequest, because initialize creates the
                            // wrapper's handler and clears its flags.
                            adWrapper.initialize(new SdkInitListener(this, adWrapper, context));
                            if(!sequential) {
                                adWrapper.startAdRequest(context);
                            }else {
                                // Only the first kept wrapper starts here; later ones wait in
                                // queue for loadNext.
                                if(!queueStarted){
                                    queueStarted = true;
                                    loadNext(context);
                                }
                            }

                        }

                    }

                    // One-shot settings are cleared, so the next call uses adList and no preload
                    // filter.
                    this.preloadOnly = false;
                    this.tempAds = null;

                    // Checks the size of the source list, not how many wrappers passed the
                    // filters.
                    if(availableAds!=null && availableAds.size()>0){
                        Logger.verbose("Ads loading succeeded, waiting for ads to get ready...");
                    }else{
                        Logger.debug("No ads to load.");
                    }

                    if (loadListener != null) {
                        loadListener.onLoadResult(100);
                    }
                    this.loadListeners.onLoadResult(100);

                }
            }
        } catch (Exception e) {
            ErrorReporter.reportError(ErrorReporter.errorCode100, e.getMessage(), e);
            if (loadListener != null) {
                loadListener.onError("Error loading ads: " + e.getMessage());
            }
        }

    }

    /**
     * Adds the wrapper to adList only when its loadParams accepts the config; failures are logged
     * and reported, not thrown. adList must already exist.
     */
    public final void addAdParams(AdWrapper adWrapper, JSONObject adParams) {
        Logger.verboseFormatted("%s: Loading ad params started...", adParams.optString("type").toUpperCase());
        if (!adWrapper.loadParams(adParams)) {
            Logger.verboseFormatted("%s: Loading ad params FAILED.",adParams.optString("type").toUpperCase());
            ErrorReporter.reportError(ErrorReporter.errorCodeLoadParams , "Loading ad params failed, for ad type:" + adParams.optString("type"),null);
        } else {
            Logger.verboseFormatted("%s: Loading ad params SUCCEEDED." ,adParams.optString("type").toUpperCase());
            this.adList.add(adWrapper);
        }
    }

    /**
     * A weighted draw that removes the winner from candidates. With chances 1 and 3 the total is
     * 4; a random 0.5 gives selector 2.0, the running sums are 1 then 4, so the second wrapper
     * wins. If all chances are 0, the first wrapper wins because 0 <= 0. Null or empty candidates
     * leave selectedAd null.
     */
    public final void selectAd() {

        if (this.candidates != null) {
            // Locks the synchronized list itself, the mutex its own methods use, so both passes
            // see the same contents.
            synchronized (this.candidates) {

                Double accumulatedChance = 0.0d;

                for (int i = 0; i < this.candidates.size(); ++i) {
                    accumulatedChance += this.candidates.get(i).chance;
                }

                Logger.verboseFormatted("Cumulative chance: %f", accumulatedChance);

                double randomValue = Math.random();

                Double selector = randomValue * accumulatedChance;

                Double sum = 0.0d;

                for (int i = 0; i < this.candidates.size(); ++i) {

                    sum += this.candidates.get(i).chance;
                    if (selector <= sum) {
                        this.selectedAd = this.candidates.remove(i);
                        return;
                    }

                }
            }
        }

        // If there is no selected ad
        this.selectedAd = null;

    }

    /**
     * An already selected ad is kept; otherwise one is drawn, which removes it from candidates.
     */
    public final boolean hasSelectedAd() {
        if (this.selectedAd == null) {
            this.selectAd();
        }
        return this.selectedAd != null;
    }
}
