package com.belribex.magical;

/**
 * Stand-in for the Tencent Bugly user info upload (not served by any registry): logs instead.
 */
public final class UserInfoSync {

    public static void sync() {
        CrashLogger.debug("user info kept locally, not uploaded");
    }
}
