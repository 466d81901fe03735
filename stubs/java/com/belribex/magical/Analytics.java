package com.belribex.magical;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the install-attribution SDK (not served by any registry): events are written to
 * the log and go nowhere else.
 */
public final class Analytics {

    private static final Analytics instance = new Analytics();

    public static Analytics getInstance() {
        return instance;
    }

    public void init(String devKey, ResultListener listener, Context context) {
        Log.d("Analytics", "attribution init " + devKey);
    }

    public void init(Application application) {
    }

    public void track(Context context, String event, Map<String, Object> values) {
        Log.d("Analytics", event + (values == null ? "" : " " + values));
    }
}
