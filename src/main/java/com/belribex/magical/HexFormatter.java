package com.belribex.magical;

public final class HexFormatter {

    /**
     * The low digits*4 bits of value as lowercase hex, zero-padded to digits characters.
     */
    public static String format(long value, int digits) {
        if (digits == 16) {
            return String.format("%016x", value);
        }
        long hi = 1L << (digits * 4);
        return Long.toHexString(hi | (value & (hi - 1))).substring(1);
    }
}
