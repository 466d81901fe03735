/*
 * Every reporting method ends in a single debug log line under one tag. Config keeps only the key
 * and the channel, so the context and mode passed to it have no effect.
 */
package com.belribex.magical;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the usage-analytics SDK (not served by any registry): page views, events and
 * counts are written to the log and go nowhere else.
 */
public final class AnalyticsHelper {

    private static final String TAG = "Analytics";

    public enum Mode {
        E_UM_NORMAL
    }

    public static final class Config {
        final String appKey;
        final String channel;

        public Config(Context context, String appKey, String channel, Mode mode) {
            this.appKey = appKey;
            this.channel = channel;
        }
    }

    public static void init(Config config) {
        Log.d(TAG, "init " + config.appKey + " channel " + config.channel);
    }

    public static void pageStart(Activity activity) {
        Log.d(TAG, "page start " + activity.getClass().getSimpleName());
    }

    public static void pageEnd(Activity activity) {
        Log.d(TAG, "page end " + activity.getClass().getSimpleName());
    }

    public static void logEvent(Context context, String event) {
        Log.d(TAG, event);
    }

    public static void logEvent(Context context, String event, String value) {
        Log.d(TAG, event + " = " + value);
    }

    public static void reportEvent(Context context, String event, String value) {
        logEvent(context, event, value);
    }

    public static void report(Context context, String event, String value) {
        logEvent(context, event, value);
    }

    public static void logClick(Context context, String event) {
        logEvent(context, event);
    }

    public static void logCount(Context context, String event) {
        logEvent(context, event);
    }

    public static void incrementCount(Context context, String event) {
        logEvent(context, event);
    }

    public static void logPurchaseSuccess(Context context) {
        logEvent(context, "purchase_result_success");
    }
}
