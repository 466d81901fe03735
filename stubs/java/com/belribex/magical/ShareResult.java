package com.belribex.magical;

/**
 * Stand-in for the Facebook SDK's Sharer (not served by any registry): ShareResultData is the
 * result of a completed share (Sharer.Result).
 */
public final class ShareResult {
    public static final class ShareResultData {
    }
}
