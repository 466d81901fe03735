package com.belribex.magical;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Tencent Bugly core (not served by any registry): init marks the registered
 * modules initialised and logs the app id and channel; no crash handler is installed.
 */
public final class CrashReportCore {

    public static boolean enabled = true;
    public static boolean debugMode;

    private static final List<CrashModule> modules = new ArrayList<>();

    public static synchronized void register(CrashModule module) {
        if (!modules.contains(module)) {
            modules.add(module);
        }
    }

    public static synchronized void init(Context context, String appId, CrashReporter.Strategy strategy) {
        for (CrashModule module : modules) {
            module.initialized = true;
        }
        CrashLogger.info("crash reporting stand-in: app %s, channel %s; nothing is uploaded", appId, strategy.appChannel);
    }
}
