package com.belribex.magical;

import android.util.Log;

/**
 * Stand-in for the Tencent Bugly log recorder (not served by any registry): lines go to the log.
 */
public final class LogRecorder {

    public static void init() {
    }

    public static void record(String level, String tag, String message) {
        Log.println("E".equals(level) ? Log.ERROR : "W".equals(level) ? Log.WARN : Log.INFO, tag, message);
    }
}
