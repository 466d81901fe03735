/*
 * Returns epoch seconds as a string by dropping the last three digits of the millisecond count.
 */
package com.belribex.magical;

public final class TimeUtils {

    public static String currentTimeSeconds() {
        String m = System.currentTimeMillis() + "";
        return m.substring(0, m.length() - 3);
    }

}
