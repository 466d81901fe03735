package com.belribex.magical;

import android.content.Context;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the Tencent Bugly user info store (not served by any registry): the user id and
 * user data are kept in memory.
 */
public final class UserInfoStore {

    private static UserInfoStore instance;

    public final Object userIdLock = new Object();
    public String userId = "10000";
    private final Map<String, String> userData = new LinkedHashMap<>();

    public static synchronized UserInfoStore getInstance(Context context) {
        if (instance == null) {
            instance = new UserInfoStore();
        }
        return instance;
    }

    public String getUserId() {
        synchronized (userIdLock) {
            return userId;
        }
    }

    public synchronized Set<String> getUserDataKeys() {
        return new HashSet<>(userData.keySet());
    }

    public synchronized int getUserDataCount() {
        return userData.size();
    }

    public synchronized void putUserData(String key, String value) {
        userData.put(key, value);
    }
}
