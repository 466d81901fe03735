package com.belribex.magical;

/**
 * Stand-in for the Tencent Bugly crash module (not served by any registry).
 */
public final class CrashModule {

    private static final CrashModule instance = new CrashModule();

    boolean initialized;

    public static CrashModule getInstance() {
        return instance;
    }

    public static boolean isInitialized() {
        return instance.initialized;
    }
}
