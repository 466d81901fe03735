/*
 * Sets up the crash reporter and feeds it extra context: a user id from device info, up to ten
 * key-value user data entries, tagged log lines and dumps of cached network requests.
 * initCrashReport must run first. It installs a data callback, initialises the core when a context
 * is given, starts log recording, and puts a ForwardingExceptionHandler in front of the previous
 * default handler. The callback reads the static cachedRequests list through collectCachedUrls and
 * putUrlEntry. setUserId and putUserData write through UserInfoStore and the native crash handler.
 */
package com.belribex.magical;

import android.content.Context;
import android.util.Log;

import com.tencent.bugly.crashreport.crash.jni.NativeCrashHandler;
import com.belribex.magical.entity.DeviceInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CrashReportHelper {

    /**
     * Requests read by collectCachedUrls. A request's list index becomes the numeric suffix of its
     * "url" key.
     */
    private static final List<CachedRequest> cachedRequests;
    private static long expireMillis;

    static {
        cachedRequests = new ArrayList(5);
        // 86400000 ms is 24 hours.
        expireMillis = 86400000l;
    }

    public static void initCrashReport(final Context context, final String appId, final String channel) {
        final CrashReporter.Strategy builder = new CrashReporter.Strategy();
        builder.setAppChannel(channel);
        builder.applyDefaults();
        builder.setDataCallback(new CrashReporter.DataCallback() {
            @Override
            public final synchronized Map<String, String> collectExtraData(final String gson) {
                HashMap<String, String> entryMap = null;
                try {
                    entryMap = collectCachedUrls(gson);
                } catch (Exception ex) {
                } catch (Error error) {
                }
                if (entryMap == null || entryMap.isEmpty()) {
                    entryMap = null;
                }
                return entryMap;
            }
        });
        // With a null context the core is not initialised, but log recording and the exception
        // handler are still installed.
        if (context != null) {
            CrashReporter.appContext = context;
            CrashReportCore.register(CrashModule.getInstance());
            CrashReportCore.init(context, appId, builder);
        }
        LogRecorder.init();
        // The ForwardingExceptionHandler constructor runs before this call, so it captures the
        // previous default handler as its delegate.
        Thread.setDefaultUncaughtExceptionHandler(new ForwardingExceptionHandler());
        try {
            // Records the installed handler's toString under key defaultHandler. With a null
            // context putUserData stores nothing, and any exception is ignored.
            putUserData(context, "defaultHandler", Thread.getDefaultUncaughtExceptionHandler().toString());
        } catch (Exception ex2) {
        }
    }

    /**
     * Uses the device uuid as the crash user id. It acts only when device info exists, the core is
     * enabled, CrashModule is initialised and the stored app context is set. All exceptions are
     * swallowed.
     */
    public static void setUserId() {
        final DeviceInfo deviceInfo = MagicalApplication.getDeviceInfo();
        try {
            if (deviceInfo != null) {
                final String uuid = deviceInfo.getUuid();
                if (CrashReportCore.enabled) {
                    if (!CrashModule.isInitialized()) {
                        Log.e(CrashLogger.TAG, "CrashReport has not been initialed! pls to call method 'initCrashReport' first!");
                    } else {
                        final Context context = CrashReporter.appContext;
                        if (CrashReportCore.enabled) {
                            if (context == null) {
                                Log.e(CrashLogger.TAG, "Context should not be null when bugly has not been initialed!");
                            } else if (uuid == null) {
                                CrashLogger.warn("userId should not be null");
                            } else {
                                String userId = uuid;
                                // Ids longer than 100 characters are cut, so a 120-character uuid
                                // keeps its first 100.
                                if (uuid.length() > 100) {
                                    userId = uuid.substring(0, 100);
                                    CrashLogger.warn("userId %s length is over limit %d substring to %s", uuid, 100, userId);
                                }
                                // Only a changed id is written. It is stored under the store's
                                // lock, passed to the native handler and then synced when
                                // CrashModule is initialised.
                                if (!userId.equals(UserInfoStore.getInstance(context).getUserId())) {
                                    final UserInfoStore userInfo = UserInfoStore.getInstance(context);
                                    synchronized (userInfo.userIdLock) {
                                        userInfo.userId = ((userId == null) ? "10000" : userId);
                                    }
                                    CrashLogger.info("[user] set userId : %s", userId);
                                    final NativeCrashHandler nativeHandler = NativeCrashHandler.getInstance();
                                    if (nativeHandler != null) {
                                        nativeHandler.setNativeInfo(11, userId);
                                    }
                                    if (CrashModule.isInitialized()) {
                                        UserInfoSync.sync();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * The key must be letters and digits only, or IllegalArgumentException is thrown before the
     * try and reaches the caller. A null key throws NullPointerException from matches.
     */
    public static void putUserData(final Context context, final String key, String value) {
        if (!key.matches("[a-zA-Z[0-9]]+")) {
            throw new IllegalArgumentException("putUserData key should match [a-zA-Z[0-9]] : " + key);
        }
        try {
            // Nothing is stored unless the core is enabled and context is non-null. A null value
            // is only warned about.
            if (CrashReportCore.enabled && context != null) {
                if (value == null) {
                    CrashLogger.warn("putUserData args value should not be null");
                }
                else if (!key.matches("[a-zA-Z[0-9]]+")) {
                    CrashLogger.warn("putUserData args key should match [a-zA-Z[0-9]]+  {" + key + "}");
                }
                else {
                    String trimmedValue = value;
                    // Values longer than 200 characters are cut to their first 200.
                    if (value.length() > 200) {
                        CrashLogger.warn("user data value length over limit %d, it will be cutted!", 200);
                        trimmedValue = value.substring(0, 200);
                    }
                    final UserInfoStore userInfo = UserInfoStore.getInstance(context);
                    // Keys are capped at 50 characters, so a 60-character key is looked up by its
                    // first 50. An existing key is replaced even when ten entries are already
                    // stored.
                    final String lookupKey = key.length() > 50 ? key.substring(0, 50) : key;
                    if (userInfo.getUserDataKeys().contains(lookupKey)) {
                        final NativeCrashHandler nativeHandler = NativeCrashHandler.getInstance();
                        if (nativeHandler != null) {
                            nativeHandler.putKeyValueToNative(lookupKey, trimmedValue);
                        }
                        UserInfoStore.getInstance(context).putUserData(lookupKey, trimmedValue);
                        CrashLogger.debug("replace KV %s %s", lookupKey, trimmedValue);
                    }
                    else {
                        // New keys are refused once ten entries exist, returning without storing
                        // anything.
                        if (userInfo.getUserDataCount() >= 10) {
                            CrashLogger.warn("user data size is over limit %d, it will be cutted!", 10);
                            return;
                        }
                        // Truncation gives the same 50-character key used for the lookup above.
                        String trimmedKey = key;
                        if (key.length() > 50) {
                            CrashLogger.warn("user data key length over limit %d , will drop this new key %s", 50, key);
                            trimmedKey = key.substring(0, 50);
                        }
                        final NativeCrashHandler nativeHandler = NativeCrashHandler.getInstance();
                        if (nativeHandler != null) {
                            nativeHandler.putKeyValueToNative(trimmedKey, trimmedValue);
                        }
                        UserInfoStore.getInstance(context).putUserData(trimmedKey, trimmedValue);
                        CrashLogger.info("[param] set user data: %s - %s", trimmedKey, trimmedValue);
                    }
                }
            }
        } catch (Exception e) {
            // Failures inside the try are printed, not rethrown.
            e.printStackTrace();
        }
    }

    /**
     * A null message becomes "null". The line is recorded at level W only, with nothing sent to
     * logcat, and exceptions are ignored.
     */
    public static void logWarn(final String tag, String msg) {
        try {
            String message = msg;
            if (msg == null) {
                message = "null";
            }
            msg = message;
            if (CrashReportCore.debugMode) {
                msg = message;
            }
            LogRecorder.record("W", tag, msg);
        } catch (Exception ex) {
        }
    }

    /**
     * Like logWarn but recorded at level E, and in debug mode the message is also written with
     * Log.e.
     */
    public static void logError(final String tag, String msg) {
        try {
            String message = msg;
            if (msg == null) {
                message = "null";
            }
            msg = message;
            if (CrashReportCore.debugMode) {
                msg = message;
                Log.e(tag, message);
            }
            LogRecorder.record("E", tag, msg);
        } catch (Exception ex) {
        }
    }

    /**
     * Returns null when no requests are cached or the string lacks "com.google.gson". Otherwise it
     * first keeps only entries whose body does not parse as a JSON object or array. If none
     * qualify, it falls back to every non-null entry. Keys keep the list index, so "url2" is the
     * third request.
     */
    private static HashMap<String, String> collectCachedUrls(final String s) {
        HashMap<String, String> hashMap;
        if (cachedRequests.isEmpty() || !s.contains("com.google.gson")) {
            hashMap = null;
        }
        else {
            final HashMap<String, String> entries = new HashMap<String, String>();
            final int size = cachedRequests.size();
            for (int i = 0; i < size; ++i) {
                final CachedRequest request = cachedRequests.get(i);
                if (request != null) {
                    // Only requests whose body is not valid JSON are reported first
                    boolean invalidBody;
                    try {
                        // A body passes only if it starts and ends with matching braces or
                        // brackets and also parses. For example, "{a}" fails the parse and counts
                        // as invalid. A null body throws here and is caught below as invalid.
                        if (request.body.startsWith("{")) {
                            if (request.body.endsWith("}")) {
                                new JSONObject(request.body);
                                invalidBody = false;
                            }
                            else {
                                invalidBody = true;
                            }
                        }
                        else if (request.body.startsWith("[")) {
                            if (request.body.endsWith("]")) {
                                new JSONArray(request.body);
                                invalidBody = false;
                            }
                            else {
                                invalidBody = true;
                            }
                        }
                        else {
                            invalidBody = true;
                        }
                    }
                    catch (Exception ex) {
                        invalidBody = true;
                    }
                    if (invalidBody) {
                        // This call is not guarded, so an exception from it escapes to the
                        // callback's catch, which then returns null for the whole map.
                        putUrlEntry(i, request, entries);
                    }
                }
            }
            if (entries.size() == 0) {
                for (int j = 0; j < size; ++j) {
                    final CachedRequest cachedRequest = cachedRequests.get(j);
                    if (cachedRequest != null) {
                        try {
                            putUrlEntry(j, cachedRequest, entries);
                        }
                        catch (Exception ex2) {
                        }
                        catch (Error error) {
                        }
                    }
                }
            }
            hashMap = entries;
        }
        return hashMap;
    }

    /**
     * Formats ">>>timestamp<<<url>>>>>body<<<<<" plus a newline under key "url"+n. A string over
     * 29500 characters keeps its first and last 14000, joined by a marker holding the full length.
     * For example, a 30000-character dump becomes 14000 characters, the marker, then 14000
     * characters.
     */
    private static void putUrlEntry(final int n, final CachedRequest cachedRequest, final HashMap<String, String> hashMap) {
        final StringBuilder sb = new StringBuilder(">>>");
        sb.append(cachedRequest.timestamp);
        sb.append("<<<").append(cachedRequest.url).append(">>>>>").append(cachedRequest.body).append("<<<<<\n");
        String s = sb.toString();
        final int length = s.length();
        if (length > 29500) {
            s = s.substring(0, 14000) + ".w.e.c.u.t(" + length + ")" + s.substring(length - 14000);
        }
        hashMap.put("url" + n, s);
    }

    public static final class ForwardingExceptionHandler implements Thread.UncaughtExceptionHandler {
        private Thread.UncaughtExceptionHandler defaultHandler;

        /**
         * Captures whatever handler is default at construction time. It becomes the delegate for
         * every throwable except the finalize timeout.
         */
        public ForwardingExceptionHandler() {
            this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        }

        @Override
        public final void uncaughtException(final Thread thread, final Throwable t) {
            // A TimeoutException whose message contains "finalize() timed out" is logged and
            // dropped, so it never reaches the previous handler. Other throwables go to the
            // captured handler, or are dropped if there was none.
            if ((t instanceof TimeoutException) && t.getLocalizedMessage() != null && t.getLocalizedMessage().contains("finalize() timed out")) {
                CrashReportHelper.logError("UEH", "Custom UEH handles finalize() timed out.");
            }
            else if (this.defaultHandler != null) {
                CrashReportHelper.logError("UEH", "Custom UEH pass ex to default UEH : " + t);
                this.defaultHandler.uncaughtException(thread, t);
            }
        }
    }

    /**
     * Holds one request's body, timestamp and url, as formatted by putUrlEntry.
     */
    public static final class CachedRequest {
        public String body;
        public long timestamp;
        public String url;
    }
}
