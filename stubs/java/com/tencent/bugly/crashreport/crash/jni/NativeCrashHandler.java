package com.tencent.bugly.crashreport.crash.jni;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the Tencent Bugly native crash handler (not served by any registry): there is no
 * native library; the values it would pass to it are kept in memory and logged.
 */
public final class NativeCrashHandler {

    private static final NativeCrashHandler instance = new NativeCrashHandler();

    private final Map<String, String> values = new LinkedHashMap<>();

    public static NativeCrashHandler getInstance() {
        return instance;
    }

    /**
     * key 11 is the user id.
     */
    public synchronized void setNativeInfo(int key, String value) {
        values.put(String.valueOf(key), value);
        Log.d("CrashReport", "native info " + key + " = " + value);
    }

    public synchronized void putKeyValueToNative(String key, String value) {
        values.put(key, value);
        Log.d("CrashReport", "native user data " + key + " = " + value);
    }
}
