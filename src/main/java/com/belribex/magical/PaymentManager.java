/*
 * Tracks payment platform objects by integer id, passes activity results to them, and turns local
 * broadcasts with action app.intent.action.PAYMENT into callback calls. register must run before
 * results can reach the callback. unregister stops delivery, drops the callback and calls release
 * on each cached platform. Only id 4 is created here, by getPlatform, which caches the
 * BillingClient it builds.
 */
package com.belribex.magical;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.SparseArray;

public final class PaymentManager {

    /**
     * Created once per manager, so register and unregister act on the same receiver instance.
     */
    private PaymentResultReceiver receiver = new PaymentResultReceiver();
    private IntentFilter filter = new IntentFilter();
    PaymentCallback callback;
    /**
     * Keyed by the same ids the receiver assigns to platform names; id 4 matches "AndroidPay".
     */
    private SparseArray<PayPlatform> platforms;

    public interface PaymentCallback {
        void onPaymentResult(int platformId, int resultCode, String resultMsg);
    }

    public PaymentManager() {
        filter.addAction("app.intent.action.PAYMENT");
        platforms = new SparseArray<>();
    }

    /**
     * The Activity from the first call goes to the BillingClient constructor. Later calls return
     * the cached object and do not use their argument.
     */
    public final PayPlatform getPlatform(final Activity context) {
        PayPlatform pp = platforms.get(4);
        if (pp == null) {
            pp = new BillingClient(context);
            platforms.put(4, pp);
        }
        return pp;
    }

    public final void register(Context context, PaymentCallback callback) {
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
        this.callback = callback;
    }

    /**
     * Platforms stay in the map after release, so a later getPlatform returns the released object
     * rather than building a new one.
     */
    public final void unregister(Context context) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        callback = null;
        final int size = platforms.size();
        for (int index = 0; index < size; index++) {
            int key = platforms.keyAt(index);
            PayPlatform pp = platforms.get(key);
            if (pp != null) {
                pp.release();
            }
        }
    }

    /**
     * Asks each platform in ascending key order and stops at the first one that reports it handled
     * the result; false means none did.
     */
    public final boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        final int size = platforms.size();
        for (int index = 0; index < size; index++) {
            int key = platforms.keyAt(index);
            PayPlatform pp = platforms.get(key);
            if (pp != null) {
                if (pp.handleActivityResult(requestCode, resultCode, data)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A non-static inner class, so it always reads the enclosing manager's current callback.
     */
    final class PaymentResultReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {
            // Broadcasts are ignored while no callback is set. Once a callback is set, any missing
            // extra or unknown value throws from onReceive instead of being skipped.
            if ("app.intent.action.PAYMENT".equals(intent.getAction()) && callback != null) {
                if (!intent.hasExtra("extra_platform")) {
                    throw new RuntimeException("Payment result not contains extra_platform");
                }
                if (!intent.hasExtra("extra_result_code")) {
                    throw new RuntimeException("Payment result not contains extra_result_code");
                }
                if (!intent.hasExtra("extra_result_msg")) {
                    throw new RuntimeException("Payment result not contains extra_result_msg");
                }
                // Example: "WxPay" maps to 3. Any other string, including one with different
                // letter case, leaves -1 and throws below.
                int platform = -1;
                String temp = intent.getStringExtra("extra_platform");
                if ("AliPay".equals(temp)) {
                    platform = 1;
                } else if ("QPay".equals(temp)) {
                    platform = 2;
                } else if ("WxPay".equals(temp)) {
                    platform = 3;
                } else if ("AndroidPay".equals(temp)) {
                    platform = 4;
                }
                if (platform == -1) {
                    throw new IllegalArgumentException("Payment platform is invalid: " + temp);
                }
                // -1 is also the default for a missing or non-int extra, so a sender cannot report
                // a real result code of -1.
                int resultCode = intent.getIntExtra("extra_result_code", -1);
                if (resultCode == -1) {
                    throw new IllegalArgumentException("Payment resultCode is invalid: " + resultCode);
                }
                String resultMsg = intent.getStringExtra("extra_result_msg");
                if (callback != null) {
                    new StringBuilder("onPaymentResult: ").append(platform).append(", ").append(resultCode).append(", ").append(resultMsg);
                    callback.onPaymentResult(platform, resultCode, resultMsg);
                }
            }
        }
    }
}
