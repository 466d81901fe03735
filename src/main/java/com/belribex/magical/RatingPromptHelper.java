/*
 * Decides at most once per calendar day whether to show a rating prompt, keeping its state in the
 * default SharedPreferences. Once markRated has stored the feedbackOrRating flag, no prompt is
 * ever shown again.
 */
package com.belribex.magical;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Calendar;

public final class RatingPromptHelper {
    private static String dayKey = "day";

    /**
     * On the very first call no day is stored, so the marker "1" is written and false is returned.
     * The next call, even on the same day, finds a value that does not match and returns true.
     * After that, true comes only on the first call of each new day.
     */
    public static boolean shouldShowRating(Context context) {
        boolean z = true;
        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("feedbackOrRating", false)) {
            int i;
            if ("".equals(readPref(context, dayKey))) {
                writePref(context, dayKey, "1");
                i = 0;
            } else {
                Calendar instance = Calendar.getInstance();
                // The key has the form YEAR_MONTH_DAY, with the month counted from 0 as Calendar
                // numbers it.
                String today = instance.get(Calendar.YEAR) + "_" + instance.get(Calendar.MONTH) + "_" + instance.get(Calendar.DAY_OF_MONTH);
                if (!today.equals(readPref(context, dayKey))) {
                    writePref(context, dayKey, today);
                    i = 1;
                } else {
                    i = 0;
                }
            }
            if (i != 0) {
                return z;
            }
        }
        z = false;
        return z;
    }

    public static void markRated(Context context) {
        writePref(context, "feedbackOrRating", Boolean.valueOf(true));
    }

    private static String readPref(Context context, String str) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(str, "");
    }

    /**
     * Only String, Integer, Boolean and Long values are stored; other types commit an empty edit.
     * apply writes the change asynchronously.
     */
    private static void writePref(Context context, String str, Object obj) {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        if (obj instanceof String) {
            edit.putString(str, (String) obj);
        } else if (obj instanceof Integer) {
            edit.putInt(str, ((Integer) obj).intValue());
        } else if (obj instanceof Boolean) {
            edit.putBoolean(str, ((Boolean) obj).booleanValue());
        } else if (obj instanceof Long) {
            edit.putLong(str, ((Long) obj).longValue());
        }
        edit.apply();
    }
}
