/*
 * Reports whether a click repeats the previous one within one second, using static state shared by
 * every caller in the process. A click counts as rapid only when its id matches the last recorded
 * one. Otherwise the click becomes the new reference point.
 */
package com.belribex.magical;

import com.belribex.artists.R;

public final class ClickDebouncer {
    private static long intervalMillis;
    private static long lastClickTime;
    private static int lastViewId;

    static {
        intervalMillis = 1000l;
        ClickDebouncer.lastViewId = -1;
        ClickDebouncer.lastClickTime = 0l;
    }

    public static boolean isRapidClick() {
        return checkRapidClick(-1, intervalMillis);
    }

    public static boolean isRapidViewClick() {
        return checkRapidClick(R.id.nx, intervalMillis);
    }

    private static boolean checkRapidClick(int viewId, long interval) {
        long now = System.currentTimeMillis();
        long elapsed = now - ClickDebouncer.lastClickTime;
        // Because lastClickTime must be above 0, the first call is never rapid. For example, calls
        // with id -1 at 5000 and 5600 ms: the second returns true and leaves lastClickTime at
        // 5000.
        if (ClickDebouncer.lastViewId == viewId && ClickDebouncer.lastClickTime > 0l && elapsed < interval) {
            return true;
        } else {
            ClickDebouncer.lastClickTime = now;
            ClickDebouncer.lastViewId = viewId;
            return false;
        }
    }
}
