/*
 * Hands out one lazily created instance shared by the process; its channel is always the same
 * fixed string, and the Context argument is not used.
 */
package com.belribex.magical;

import android.content.Context;

/**
 * The distribution channel sent with statistics and feedback.
 */
public final class ChannelManager {
    private static ChannelManager instance;

    public static synchronized ChannelManager getInstance(Context context) {
        if (instance == null) {
            instance = new ChannelManager();
        }
        return instance;
    }

    public String getChannel() {
        return "google_play";
    }
}
