package com.belribex.magical;

import android.content.Context;

import java.util.Map;

/**
 * Stand-in for the Tencent Bugly crash reporter (not served by any registry): the reporting
 * strategy and the app context. Nothing is ever uploaded.
 */
public final class CrashReporter {

    public static Context appContext;

    /**
     * Supplies extra key/values for a crash report.
     */
    public interface DataCallback {
        Map<String, String> collectExtraData(String crashText);
    }

    public static final class Strategy {
        String appChannel;
        DataCallback dataCallback;

        public void setAppChannel(String appChannel) {
            this.appChannel = appChannel;
        }

        /**
         * The stand-in has no report delays or upload settings to default.
         */
        public void applyDefaults() {
        }

        public void setDataCallback(DataCallback dataCallback) {
            this.dataCallback = dataCallback;
        }
    }
}
