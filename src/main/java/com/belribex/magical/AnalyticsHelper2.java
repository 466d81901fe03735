/*
 * Forwards analytics events to the Analytics singleton or to AnalyticsHelper.report through static
 * wrappers. Each wrapper catches any exception thrown while tracking, so reporting never fails the
 * caller.
 */
package com.belribex.magical;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * 分析助手2
 */

public final class AnalyticsHelper2 {
    public static void logEvent(Context context, String eventName) {
        try {
            Analytics.getInstance().track(context, eventName, null);
        } catch (Exception ignored) {
        }
    }

    public static void logPurchaseSuccess(Context context) {
        try {
            Map<String, Object> params = new HashMap<>();
            // The purchase event always reports a fixed revenue of 4.99 with empty content-type
            // and currency strings, whatever the caller bought, since the method takes only a
            // Context.
            params.put("af_revenue", 4.99);
            params.put("af_content_type", "");
            params.put("af_currency", "");
            Analytics.getInstance().track(context, "purchase_result_success", params);
        } catch (Exception ignored) {
        }
    }

    public static void reportEvent(Context context, String key, String value) {
        try {
            AnalyticsHelper.report(context, key, value);
        } catch (Exception ignored) {
        }
    }
}
