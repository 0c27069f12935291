/*
 * Base class for one configured ad network: it reads its settings from a JSON config, keeps
 * per-load lifecycle flags, and polls readiness on a Handler until the ad is ready or the check
 * limit is hit. Subclasses supply initSdk, loadParams, isReady and play. initialize must run
 * before startAdRequest, because initialize creates the Handler that status polling posts to.
 * Lifecycle events are reported by posting task objects to the main looper, and the static mark/is
 * helpers give those tasks access to the private flags. showAd stores the time of the last shown
 * ad in shared preferences and broadcasts it.
 */
package net.welrora.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.androidtools.Logger;
import com.dortara.content.AdStateTask;
import com.dortara.content.JsonObjectWrapper;
import com.dortara.content.ListenerBroadcaster;
import com.dortara.content.NoOpAdListener;
import com.dortara.content.SdkInitCallback;
import com.dortara.content.TriggerAdAvailableTask;
import com.dortara.content.TriggerAdCallbackTask;
import com.dortara.content.TriggerAdCloseTask;
import com.dortara.content.TriggerAdCompleteTask;
import com.dortara.content.TriggerAdErrorTask;
import com.dortara.content.TriggerAdPlaybackErrorTask;
import com.dortara.content.TriggerAdRequestTask;
import com.dortara.content.TriggerAdStartTask;
import com.dortara.content.TriggerAdUnavailableTask;

import org.json.JSONObject;

public abstract class AdWrapper implements Comparable {

    private boolean closed;
    private boolean finished;
    private boolean requested;
    private boolean fetched;
    private boolean requestStarted;
    private boolean prepared;
    private boolean playing;
    private boolean loaded;
    private boolean completed;
    private boolean initialized;
    /**
     * Once true, checkStatus does nothing; only initialize sets it back to false.
     */
    public boolean stopped;
    private boolean dismissed;
    private boolean shown;
    /**
     * Random value in milliseconds set by parseConfig from chance; compareTo orders wrappers by
     * it.
     */
    protected float delay;
    /**
     * Gap between status checks from the fourth check on, in milliseconds; the config default is
     * 2000.
     */
    protected int checkDelay;
    /**
     * Non-negative weight used by AdsManager.selectAd when drawing among candidates, and the scale
     * for delay.
     */
    public double chance;
    /**
     * Number of status checks allowed before the ad is reported unavailable; the config default is
     * 5.
     */
    protected int maxChecks;
    protected int checkCount;
    protected boolean enabled;
    public String network;
    protected boolean active;
    public String configId;
    public String adType;
    public PlaybackType playbackType;
    public AdEventListener adListener;
    public Context context;
    public ListenerBroadcaster<AdEventListener> adListeners;
    public SdkInitCallback adLoader;
    protected boolean preload;

    /**
     * The same instance is posted by startAdRequest and removed by stop, so removeCallbacks can
     * find it.
     */
    private Runnable checkRunnable = new AdStateTask(this);

    /**
     * Created by initialize on the calling thread's looper and null until then, so startAdRequest
     * and checkStatus need initialize first.
     */
    private Handler handler;

    public AdWrapper(Context context) {
        this.context = context;
        // Starts with a NoOpAdListener so the field is set before showAd replaces it.
        this.adListener = new NoOpAdListener();
    }

    public static void postOnMain(Runnable task) {
        // Builds a Handler on the main looper on every call, so the task runs on the UI thread
        // whichever thread posts it.
        new Handler(Looper.getMainLooper()).post(task);
    }

    /**
     * One polling step that counts a check each time. While the ad is not ready it reposts
     * checkRunnable after calculateDelay; once ready it posts the shown event; past maxChecks it
     * posts unavailable. With maxChecks 5 and an ad that never gets ready, calls one to five
     * repost and the sixth reports unavailable. A null runnable ends polling without any event.
     */
    public static void checkStatus(AdWrapper adWrapper, Runnable checkRunnable) {
        if (!adWrapper.stopped) {
            if (adWrapper.checkCount < adWrapper.maxChecks) {
                adWrapper.checkCount++;
                adWrapper.log("Status check.");
                if (!adWrapper.isReady()) {
                    if (checkRunnable != null) {
                        adWrapper.handler.postDelayed(checkRunnable, adWrapper.calculateDelay());
                    }
                } else {
                    adWrapper.notifyShown();
                }
            } else {
                adWrapper.notifyUnavailable();
                adWrapper.log("Max checks reached.");
            }
        }
    }

    /**
     * Returns null unless a subclass overrides it.
     */
    public JsonObjectWrapper createRequest(int sdkVersion) {
        return null;
    }

    public abstract void initSdk(Activity activity) throws InitializeSdkException;

    public static void postStatus(AdWrapper adWrapper, boolean isAvailable) {
        postOnMain(new TriggerAdCallbackTask(adWrapper, isAvailable));
    }

    public static boolean isLoaded(AdWrapper adWrapper) {
        return adWrapper.loaded;
    }

    public static boolean isShown(AdWrapper adWrapper) {
        return adWrapper.shown;
    }

    /**
     * Posts the request event, lets the subclass attach, and resets the counter. The first status
     * check then runs with no wait, because calculateDelay returns 0 for count 0.
     */
    protected final void startAdRequest(Context context) {
        postOnMain(new TriggerAdRequestTask(this));
        this.log("starting ad request.");
        this.attach(context);
        this.checkCount = 0;
        this.handler.postDelayed(this.checkRunnable, this.calculateDelay());
    }

    /**
     * Clears all lifecycle flags and the check counter so the wrapper can be reused for a new
     * load, marks it initialized and creates a fresh Handler. AdsManager.loadAds calls this before
     * startAdRequest.
     */
    protected final void initialize(SdkInitCallback adLoader) {
        this.log("initiating ad.");
        this.adLoader = adLoader;
        this.handler = new Handler();
        this.loaded = false;
        this.closed = false;
        this.requested = false;
        this.fetched = false;
        this.finished = false;
        this.prepared = false;
        this.playing = false;
        this.requestStarted = false;
        this.initialized = true;
        this.dismissed = false;
        this.shown = false;
        this.completed = false;
        this.checkCount = 0;
        this.stopped = false;
    }

    public static boolean markPlaying(AdWrapper adWrapper) {
        adWrapper.playing = true;
        return true;
    }

    public static boolean isPlaying(AdWrapper adWrapper) {
        return adWrapper.playing;
    }

    public final void log(String message) {
        // configId must be non-null here or toUpperCase throws; parseConfig gives it a default.
        Logger.verboseFormatted("%s: %s", this.configId.toUpperCase(), message);
    }

    public static boolean isDismissed(AdWrapper adWrapper) {
        return adWrapper.dismissed;
    }

    public static boolean isRequested(AdWrapper adWrapper) {
        return adWrapper.requested;
    }

    public final void notifyResult(String errorMessage, boolean isError) {
        postOnMain(new TriggerAdErrorTask(this, errorMessage, isError));
    }

    public static boolean markPrepared(AdWrapper adWrapper) {
        adWrapper.prepared = true;
        return true;
    }

    public static boolean isPrepared(AdWrapper adWrapper) {
        return adWrapper.prepared;
    }

    public static boolean markLoaded(AdWrapper adWrapper) {
        adWrapper.loaded = true;
        return true;
    }

    public static boolean markRequested(AdWrapper adWrapper) {
        adWrapper.requested = true;
        return true;
    }

    public static boolean markFinished(AdWrapper adWrapper) {
        adWrapper.finished = true;
        return true;
    }

    public static boolean markFetched(AdWrapper adWrapper) {
        adWrapper.fetched = true;
        return true;
    }

    public static boolean isCompleted(AdWrapper adWrapper) {
        return adWrapper.completed;
    }

    public static boolean markCompleted(AdWrapper adWrapper) {
        adWrapper.completed = true;
        return true;
    }

    /**
     * When the ad is ready, the current time is saved as the last-ad timestamp that
     * AdsManager.loadAds compares with minDelay, then broadcast. play runs only when a listener
     * was given. When not ready, the manager's loading flag is cleared and the error goes to the
     * given listener, the broadcaster and the log.
     */
    public final void showAd(AdEventListener adListener) {
        this.adListener = adListener;
        if (this.isReady()) {
            long currentTime = System.currentTimeMillis();
            this.context.getSharedPreferences("net.welrora.prefkey", Context.MODE_PRIVATE)
                    .edit().putLong("net.welrora.lastad", currentTime)
                    .apply();
            // Passing -1 leaves out the interval and min-delay extras, so only the last-ad time is
            // sent.
            AdsManager.broadcastAdParams(this.context, -1, -1, currentTime);
            if (adListener != null) {
                this.play();
            }
        } else {
            AdsManager.getInstance().loading = false;
            String errorMessage = "Can't play " + this.configId.toUpperCase() + " ad, player is null or ad not ready.";
            if (adListener != null) {
                adListener.onAdError(errorMessage);
            }
            if (this.adListeners != null) {
                this.adListeners.onAdError(errorMessage);
            }
            Logger.errorMessage(errorMessage);
        }
    }

    public static boolean markDismissed(AdWrapper adWrapper) {
        adWrapper.dismissed = true;
        return true;
    }

    public abstract boolean isReady();

    public static boolean markClosed(AdWrapper adWrapper) {
        adWrapper.closed = true;
        return true;
    }

    public static boolean isClosed(AdWrapper adWrapper) {
        return adWrapper.closed;
    }

    public static boolean markShown(AdWrapper adWrapper) {
        adWrapper.shown = true;
        return true;
    }

    public static boolean isFetched(AdWrapper adWrapper) {
        return adWrapper.fetched;
    }

    public abstract boolean loadParams(JSONObject params);

    public static boolean isFinished(AdWrapper adWrapper) {
        return adWrapper.finished;
    }

    /**
     * Returns false when a required value is invalid; fields assigned before the failure keep
     * their new values. A missing or false active value fails, because the value is its own
     * condition and there is no default. chance is required and must be non-negative.
     */
    protected final boolean parseConfig(JSONObject configObject, String defaultName, String defaultType) {
        try {
            // Flags 0 skip the sign check, so a missing checkNumber gives 5 and a negative one is
            // kept.
            this.maxChecks = JsonParamReader.readInt(
                    configObject, "checkNumber", 0, 5);

            // Flags 1 make a negative checkDelay fall back to 2000.
            this.checkDelay = JsonParamReader.readInt(
                    configObject, "checkDelay", 1, 2000);

            boolean isActive = configObject.optBoolean("active");
            this.active = (Boolean) JsonParamReader.checkValue(isActive, isActive, null, "active", "");

            this.chance = JsonParamReader.readDouble(configObject, "chance", "");

            this.network = JsonParamReader.readString(configObject, "network", defaultName);

            this.configId = JsonParamReader.readString(configObject, "configId", defaultName);

            this.adType = JsonParamReader.readString(configObject, "type", defaultType);

            // Unknown strings, like a missing value, map to ALL.
            String playbackType = JsonParamReader.readString(configObject, "playbackType", "all");
            switch (playbackType) {
                case "all":
                    this.playbackType = PlaybackType.ALL;
                    break;
                case "regular":
                    this.playbackType = PlaybackType.REGULAR;
                    break;
                case "cast":
                    this.playbackType = PlaybackType.CAST;
                    break;
                default:
                    this.playbackType = PlaybackType.ALL;
            }

        } catch (JsonParamReader.InvalidValue e) {
            return false;
        }

        // Math.random is in [0, 1), so with chance 0.4 the delay falls between 0 and 400 ms.
        this.delay = (float) (Math.random() * this.chance) * 1000.0f;

        return true;
    }

    public final void notifyUnavailable() {
        postOnMain(new TriggerAdUnavailableTask(this));
    }

    public void onResume(Activity activity) {
    }

    public abstract void play();

    public void attach(Context context) {
    }

    protected final void reportError(String message) {
        postOnMain(new TriggerAdPlaybackErrorTask(this, message));
    }

    public final void notifyReady() {
        postOnMain(new TriggerAdStartTask(this));
    }

    public final void notifyClosed() {
        postOnMain(new TriggerAdCompleteTask(this));
    }

    @Override
    public int compareTo(Object other) {
        // Descending by delay: other.delay minus this.delay, truncated to int, so delays 300.7 and
        // 300.2 give 0 and compare as equal.
        return (int) (((AdWrapper) other).delay - this.delay);
    }

    public final void notifyShown() {
        postOnMain(new TriggerAdAvailableTask(this));
    }

    public final void notifyDismissed() {
        postOnMain(new TriggerAdCloseTask(this));
    }

    /**
     * Cancels a pending status check and sets stopped, so any check that still runs is ignored;
     * repeated calls do nothing.
     */
    public void stop() {
        if (!this.stopped) {
            this.log("Stop requests.");
            if (this.handler != null && this.checkRunnable != null) {
                handler.removeCallbacks(this.checkRunnable);
            }
            this.stopped = true;
        }
    }

    /**
     * Polling stays stopped after this; the base onResume does not restart it, only a new
     * initialize does.
     */
    public void onPause(Activity activity) {
        this.log("onPause");
        this.stop();
    }

    /**
     * Backs off by check count. With checkDelay 2000 the gaps are 0, 150, 500, 2000, 2000; with
     * checkDelay 300 the third gap is 300.
     */
    private int calculateDelay() {
        int dynamicDelay;
        switch (this.checkCount) {
            case 0:
                dynamicDelay = 0;
                break;
            case 1:
                dynamicDelay = 150;
                break;
            case 2:
                dynamicDelay = Math.min(500, this.checkDelay);
                break;
            default:
                dynamicDelay = this.checkDelay;
        }
        return dynamicDelay;
    }

    public static class InitializeSdkException extends Exception{

        /**
         * The wrapper whose SDK failed to initialize, kept with the message.
         */
        final AdWrapper adWrapper;

        public InitializeSdkException(AdWrapper adWrapper, String message) {
            super(message);
            this.adWrapper = adWrapper;
        }
    }
}
