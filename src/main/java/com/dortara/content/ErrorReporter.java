/*
 * Static error reporting that turns an error code, message and optional throwable into an event of
 * type 400, either queued through EventQueue by reportError or sent at once through a new
 * EventSender by reportErrorDirect. Both do nothing until setContext has stored a Context, or once
 * that Context has been collected. Only the queued path also requires the boolean "errl" in the
 * PERMANENT_CONFIG_PREFS preferences; both skip codes found in the static list that
 * loadIgnoredCodes fills from the JSON array stored under "erci".
 */
package com.dortara.content;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public final class ErrorReporter {

    /**
     * Held weakly so the reporter does not keep the Context alive; after collection, both report
     * methods silently drop errors.
     */
    private static WeakReference<Context> contextRef = null;
    public static int errorCode100 = 100;
    public static int errorCode101 = 101;
    public static int errorCode102 = 102;
    public static int errorCode103 = 103;
    public static int errorCode104 = 104;
    public static int errorCode105 = 105;
    public static int errorCode110 = 110;
    public static int errorCode200 = 200;
    public static int errorCode201 = 201;
    public static int errorCode202 = 202;
    public static int errorCode210 = 210;
    public static int errorCode211 = 211;
    public static int errorCode212 = 212;
    public static int errorCode213 = 213;
    public static int errorCode214 = 214;
    public static int errorCode220 = 220;
    public static int errorCode221 = 221;
    public static int errorCode230 = 230;
    public static int errorCode231 = 231;
    public static int errorCode232 = 232;
    public static int errorCode233 = 233;
    public static int errorCode234 = 234;
    public static int errorCode235 = 235;
    public static int errorCode240 = 240;
    public static int errorCode241 = 241;
    public static int errorCode242 = 242;
    public static int errorCode243 = 243;
    public static int errorCode244 = 244;
    public static int errorCode250 = 250;
    public static int errorCode251 = 251;
    public static int errorCode260 = 260;
    public static int errorCode261 = 261;
    public static int errorCode300 = 300;
    public static int errorCode301 = 301;
    public static int errorCode302 = 302;
    public static int errorCode303 = 303;
    public static int errorCode304 = 304;
    public static int errorCode320 = 320;
    public static int errorCode321 = 321;
    public static int errorCode350 = 350;
    public static int errorCode360 = 360;
    public static int errorCode400 = 400;
    public static int errorCode401 = 401;
    public static int errorCode402 = 402;
    public static int errorCode403 = 403;
    public static int errorCode404 = 404;
    public static int errorCode405 = 405;
    public static int errorCode406 = 406;
    public static int errorCode407 = 407;
    public static int errorCode408 = 408;
    public static int errorCode409 = 409;
    public static int errorCode410 = 410;
    public static int errorCode411 = 411;
    public static int errorCode412 = 412;
    public static int errorCode413 = 413;
    public static int errorCode500 = 500;
    public static int errorCode501 = 501;
    public static int errorCode502 = 502;
    public static int errorCode503 = 503;
    public static int errorCode600 = 600;
    public static int errorCode601 = 601;
    public static int errorCode602 = 602;
    public static int errorCode603 = 603;
    public static int errorCode604 = 604;
    public static int errorCode605 = 605;
    public static int errorCode700 = 700;
    public static int errorCode701 = 701;
    public static int errorCode703 = 703;
    public static int errorCode704 = 704;
    public static int errorCode750 = 750;
    /**
     * Alias sharing value 104 with errorCode104, so reports under either name carry the same code.
     */
    public static int errorCodeLoadParams = 104;
    /**
     * Alias sharing value 101 with errorCode101.
     */
    public static int errorCodeEncryptRequestBody = 101;

    /**
     * Starts empty, so nothing is ignored until loadIgnoredCodes reads the stored list; contains
     * compares boxed values by equality.
     */
    private static ArrayList<Integer> ignoredErrorCodes = new ArrayList<>();

    private static String stackTraceToString(Throwable throwable) {
        String result = null;
        if (throwable != null) {
            StringWriter errorWriter = new StringWriter();
            PrintWriter printWriter = new PrintWriter(errorWriter);
            throwable.printStackTrace(printWriter);
            result = errorWriter.toString();

            // Caps the trace at 4000 characters, e.g. a 6000-character trace keeps only its first
            // 4000; a null throwable yields null.
            if(result.length() > 4000) {
                result = result.substring(0, 4000);
            }
        }
        return result;
    }

    public static void reportError(int errorCode, String errorMessage, Throwable throwable) {
        if (contextRef != null && contextRef.get() != null) {
            // Defaults to false, so queued reporting stays off unless the flag has been stored as
            // true.
            boolean isErrReportingEnabled = contextRef.get().getSharedPreferences("PERMANENT_CONFIG_PREFS", Context.MODE_PRIVATE).getBoolean("errl", false);
            if (isErrReportingEnabled && !isIgnoredCode(contextRef.get(), errorCode)) {
                String stackTrace = stackTraceToString(throwable);
                // The code travels as its decimal string, e.g. 261 becomes "261", stamped with the
                // current time in milliseconds.
                EventQueue.getInstance().addEvent(400, Integer.toString(errorCode), errorMessage, stackTrace, System.currentTimeMillis(), null, contextRef.get());
            }
        }
    }

    public static void loadIgnoredCodes(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences("PERMANENT_CONFIG_PREFS", Context.MODE_PRIVATE);
        // Defaults to an empty array, which yields an empty list when nothing is stored.
        String codeString = prefs.getString("erci", "[]");
        try {
            JSONArray ignoredCodes = new JSONArray(codeString);
            // The list is replaced only after parsing succeeds, so malformed JSON keeps the
            // previous list.
            ignoredErrorCodes = new ArrayList<>();
            Integer iCode;
            for (int i = 0; i < ignoredCodes.length(); i++) {
                // optInt turns an entry that is not a number into 0, so such entries cause code 0
                // to be ignored.
                iCode = ignoredCodes.optInt(i);
                // Index i always equals the current size here, so this appends in array order.
                ignoredErrorCodes.add(i, iCode);
            }
        } catch (JSONException e) {
            // do nothing
        }
    }

    private static boolean isIgnoredCode(Context ctx, int errCode) {
        if (ignoredErrorCodes == null) {
            loadIgnoredCodes(ctx);
        }
        return ignoredErrorCodes != null && ignoredErrorCodes.contains(errCode);
    }

    // Sends the error directly instead of queueing it
    public static void reportErrorDirect(int errorCode, String errorMessage, Throwable throwable) {
        if (contextRef != null && contextRef.get() != null) {
            // Unlike reportError, this path does not check the errl flag, only the ignored list.
            if (isIgnoredCode(contextRef.get(), errorCode)) {
                return;
            }
            String stackTrace = stackTraceToString(throwable);
            EventSender sender = new EventSender();
            sender.send(400, Integer.toString(errorCode), errorMessage, stackTrace, contextRef.get());
        }
    }

    public static void setContext(Context ctx) {
        // Replaces any earlier context; reports use whichever was set last.
        contextRef = new WeakReference<>(ctx);
    }

}
