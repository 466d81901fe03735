package com.belribex.magical;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Google Play Billing client (not served by any registry); the app's
 * "AndroidPay" PayPlatform. It answers unpaid: purchase queries find no purchase (code 0, empty
 * list), SKU details find no product, and the purchase flow ends in the local
 * "app.intent.action.PAYMENT" broadcast with result 3 (billing unavailable). Results arrive on
 * the main thread.
 */
public class BillingClient extends PayPlatform {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public BillingClient(Context context) {
        super(context);
    }

    @Override
    public String getPlatformName() {
        return "AndroidPay";
    }

    public void queryPurchases(String skuType, final PurchasesListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesResult(0, new ArrayList<PurchaseRecord>());
            }
        });
    }

    public void querySkuDetails(String skuType, List<String> skus, final SkuDetailsListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResult(0, new ArrayList<SkuDetails>());
            }
        });
    }

    /**
     * json: {"sku", "type", "consumable", "payload"}. There is no store to buy from.
     */
    public void launchPurchaseFlow(Activity activity, String json) {
        Intent intent = new Intent("app.intent.action.PAYMENT");
        intent.putExtra("extra_platform", getPlatformName());
        intent.putExtra("extra_result_code", 3);
        intent.putExtra("extra_result_msg", "Billing unavailable");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * No service connection is held, so there is nothing to end.
     */
    public void endConnection() {
    }

    public interface PurchasesListener {
        void onPurchasesResult(int responseCode, List<PurchaseRecord> purchases);
    }

    public interface SkuDetailsListener {
        void onSkuDetailsResult(int responseCode, List<SkuDetails> skuDetails);
    }

    /**
     * A Play purchase (INAPP_PURCHASE_DATA); productKey is its developerPayload.
     */
    public static class PurchaseRecord {
        public final String productId;
        public final String productKey;
        public final String orderId;
        public final String purchaseToken;
        public final long purchaseTime;

        public PurchaseRecord(String json) throws JSONException {
            JSONObject purchase = new JSONObject(json);
            productId = purchase.optString("productId");
            productKey = purchase.optString("developerPayload");
            orderId = purchase.optString("orderId");
            purchaseToken = purchase.optString("purchaseToken");
            purchaseTime = purchase.optLong("purchaseTime");
        }
    }

    public static class SkuDetails {
        public String price;
    }
}
