/*
 * Tracks whether the user holds a valid subscription. Queries go through one lazily created
 * BillingClient. Its listener resets a shared volatile flag, sets the flag when any returned
 * record matches a configured product and its derived key, and otherwise turns the HD switch off.
 * checkPurchased limits queries to one per minute and returns the flag as it stands, while
 * queryPurchases always queries and reports through a callback.
 */
package com.belribex.magical;

import android.content.Context;
import android.text.TextUtils;

import com.belribex.magical.entity.AppConfigResult;

import java.util.List;
import java.util.UUID;

public final class BillingManager {

    private static final String TAG = BillingManager.class.getSimpleName();
    private static volatile boolean purchased = false;
    /**
     * Set when a query starts, not when it completes, so repeated calls within the stale window
     * skip without waiting for a result.
     */
    private static long lastQueryTime;
    private static BillingClient billingClient;

    private BillingManager() {

    }

    private static synchronized BillingClient getBillingClient(final Context context) {
        if (billingClient == null) {
            // Built with the application context, so the cached client does not keep the caller's
            // context.
            billingClient = new BillingClient(context.getApplicationContext());
        }
        return billingClient;
    }

    public static void queryPurchases(final Context context, PurchaseQueryCallback callback) {
        queryPurchasesIfStale(context, 0, callback);
    }

    /**
     * 查询用户查询购买状态
     *
     * @param context 上下文对象
     */
    public static synchronized boolean checkPurchased(final Context context) {
        // Example: a call at time t and another at t+30s; the second skips the query and returns
        // the flag left by the earlier result.
        queryPurchasesIfStale(context, 60 * 1000, null);
        return purchased;
    }

    private static void queryPurchasesIfStale(final Context context, int staleTime, final PurchaseQueryCallback callback) {
        if (System.currentTimeMillis() - lastQueryTime < staleTime) {
            return;
        }
        lastQueryTime = System.currentTimeMillis();
        // 检查当前的购买.
        getBillingClient(context).queryPurchases("subs", new BillingClient.PurchasesListener() {
            @Override
            public void onPurchasesResult(int result, List<BillingClient.PurchaseRecord> purchases) {
                getBillingClient(context).endConnection();
                // The flag is reset on every result, so a nonzero result code or a null list reads
                // as not purchased.
                purchased = false;
                if (result == 0 && purchases != null) {
                    for (BillingClient.PurchaseRecord purchase : purchases) {
                        if (isValidPurchase(purchase)) {
                            purchased = true;
                            break;
                        }
                    }
                }
                if (!purchased) {
                    // Goes through getInstance so the preferences field is set before the static
                    // setter uses it.
                    AppPreferences.getInstance(context).setSettingSwitchHd(false);
                }
                if (callback != null) {
                    callback.onComplete();
                }
            }
        });
    }

    public static boolean isValidPurchase(BillingClient.PurchaseRecord record) {
        if (record == null) {
            return false;
        }
        List<AppConfigResult.ProductInfo> productInfoList = MagicalApplication.getProductList();
        if (productInfoList == null || productInfoList.isEmpty()) {
            return false;
        }
        // Labelled block: breaking out of it skips return false and reaches return true, so a
        // single matching id is enough.
        any:
        {
            for (AppConfigResult.ProductInfo productInfo : productInfoList) {
                for (String productId : productInfo.getProductIdList()) {
                    // A record counts only when its product id is listed in the config and its
                    // productKey equals the key rebuilt from that id.
                    if (!TextUtils.isEmpty(productId) && productId.equals(record.productId)
                            && buildProductKey(record.productId).equals(record.productKey)) {
                        break any;
                    }
                }
            }
            return false;
        }
        return true;
    }

    public static String buildProductKey(String productId) {
        String period = "";
        List<AppConfigResult.ProductInfo> productInfoList = MagicalApplication.getProductList();
        if (productInfoList != null && !productInfoList.isEmpty()) {
            for (AppConfigResult.ProductInfo productInfo : productInfoList) {
                for (String id : productInfo.getProductIdList()) {
                    if (!TextUtils.isEmpty(id) && id.equals(productId)) {
                        period = productInfo.getPeriod();
                        break;
                    }
                }
                // Stops at the first product entry that gives a non-empty period; an id that is
                // not configured leaves period empty.
                if (!TextUtils.isEmpty(period)) {
                    break;
                }
            }
        }
        // A name-based UUID (MD5, version 3) of package name, product id and period, prefixed with
        // "1_"; the same three inputs always give the same key. getBytes uses the platform default
        // charset.
        return "1" + "_" + UUID.nameUUIDFromBytes((MagicalApplication.instance.getPackageName() + productId + period).getBytes()).toString();
    }

    public interface PurchaseQueryCallback {
        void onComplete();
    }
}
