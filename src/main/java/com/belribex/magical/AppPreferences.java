/*
 * Wraps the app's default SharedPreferences behind static getters and setters for a few boolean
 * switches, a start counter and several strings whose defaults come from string resources.
 * getInstance must run once before any static accessor, because the shared preferences field is
 * assigned only in the private constructor. Every setter goes through putValue, which writes with
 * apply.
 */
package com.belribex.magical;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.belribex.artists.R;

public class AppPreferences {

    /**
     * Double-checked locking singleton: volatile makes the fully built object visible to other
     * threads once the reference is non-null.
     */
    private static volatile AppPreferences instance;
    /**
     * Static and shared by every static method; it stays null until the first getInstance call.
     */
    private static SharedPreferences preferences;

    /**
     * Only the context from the first getInstance call is used; later contexts are ignored because
     * the instance already exists.
     */
    private AppPreferences(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static AppPreferences getInstance(Context context) {
        if (instance == null) {
            synchronized (AppPreferences.class) {
                if (instance == null) {
                    instance = new AppPreferences(context);
                }
            }
        }
        return instance;
    }

    public static void setAppStartCount(int value) {
        putValue(PrefKeys.appStartCount, value);
    }

    public static int getAppStartCount() {
        return preferences.getInt(PrefKeys.appStartCount, 0);
    }

    /**
     * Only String, Integer, Boolean and Long values are stored; any other type, including null,
     * leaves the editor empty, so apply writes nothing.
     */
    public static void putValue(String key, Object object) {
        SharedPreferences.Editor editor = preferences.edit();
        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        }
        // apply updates the in-memory map at once and writes to disk in the background, so a
        // getter called right after sees the new value.
        editor.apply();
    }

    public static void setSettingSwitchHd(boolean flag) {
        putValue(PrefKeys.settingSwitchHd, flag);
    }

    public static boolean isSettingSwitchHd() {
        return preferences.getBoolean(PrefKeys.settingSwitchHd, false);
    }

    public static void setCameraCountCapture(boolean flag) {
        putValue(PrefKeys.cameraCountCapture, flag);
    }

    public static boolean isCameraCountCapture() {
        return preferences.getBoolean(PrefKeys.cameraCountCapture, false);
    }

    public static void setCameraAutoSave(boolean flag) {
        putValue(PrefKeys.cameraAutoSave, flag);
    }

    public static boolean isCameraAutoSave() {
        return preferences.getBoolean(PrefKeys.cameraAutoSave, false);
    }

    public static String getFbUrl() {
        // The stored value under this key wins; otherwise the default is read from resources
        // through the application instance, which must already exist.
        return preferences.getString("fb_url", MagicalApplication.instance.getResources().getString(R.string.gh));
    }

    public static String getInsUrl() {
        return preferences.getString("ins_url", MagicalApplication.instance.getResources().getString(R.string.gk));
    }

    public static String getInsName() {
        return preferences.getString("ins_name", MagicalApplication.instance.getResources().getString(R.string.gj));
    }

    public static String getVkUrl() {
        return preferences.getString("vk_url", MagicalApplication.instance.getResources().getString(R.string.gq));
    }

    public static String getYoutubeUrl() {
        return preferences.getString("youtube_url", MagicalApplication.instance.getResources().getString(R.string.gs));
    }

    public static int getProStartCount() {
        return preferences.getInt(PrefKeys.proStartCount, 0);
    }

    public static void setCameraGridShow(boolean flag) {
        putValue(PrefKeys.cameraGridShow, flag);
    }

    public static boolean isCameraGridShow() {
        return preferences.getBoolean(PrefKeys.cameraGridShow, false);
    }

}
