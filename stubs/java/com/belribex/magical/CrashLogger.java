package com.belribex.magical;

import android.util.Log;

import java.util.Locale;

/**
 * Stand-in for the Tencent Bugly internal logger (not served by any registry).
 */
public final class CrashLogger {

    public static final String TAG = "CrashReport";

    public static void warn(String format, Object... args) {
        Log.w(TAG, String.format(Locale.US, format, args));
    }

    public static void info(String format, Object... args) {
        Log.i(TAG, String.format(Locale.US, format, args));
    }

    public static void debug(String format, Object... args) {
        Log.d(TAG, String.format(Locale.US, format, args));
    }
}
