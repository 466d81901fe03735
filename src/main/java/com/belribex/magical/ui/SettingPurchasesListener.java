/*
 * Handles the subscription query run before a purchase from the settings screen. After closing the
 * billing connection, it looks for a record passing BillingManager.isValidPurchase. A valid record
 * counts as an existing subscription and turns HD on. A successful query with none valid launches
 * the purchase flow, and a failed query hides loading and shows string ed.
 */
package com.belribex.magical.ui;

import android.widget.Toast;

import com.belribex.artists.R;
import com.belribex.magical.AnalyticsHelper2;
import com.belribex.magical.AppPreferences;
import com.belribex.magical.BillingClient;
import com.belribex.magical.BillingManager;

import java.util.List;

final class SettingPurchasesListener implements BillingClient.PurchasesListener {

    final SettingActivity activity;

    SettingPurchasesListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPurchasesResult(int resultCode, List<BillingClient.PurchaseRecord>
        purchases) {
        activity.billingClient.endConnection();
        boolean isPurchased = false;
        // A null list with result code 0 goes to the purchase branch, because that branch checks
        // only the code.
        if (resultCode == 0 && purchases != null) {
            for (BillingClient.PurchaseRecord record : purchases) {
                if (BillingManager.isValidPurchase(record)) {
                    isPurchased = true;
                    break;
                }
            }
        }

        if (isPurchased) {
            activity.hideLoading();

            AnalyticsHelper2.reportEvent(activity, "pro_restore_success", "Setting_Subscription");

            activity.hdButton.setSelected(true);
            AppPreferences.getInstance(activity).setSettingSwitchHd(true);
            activity.refreshProState();
            Toast.makeText(activity, R.string.eo, Toast.LENGTH_SHORT).show();
        } else if (resultCode == 0) {
            // Example: a SKU of pro_year gives
            // {"sku":"pro_year","type":"subs","consumable":false,"payload":...}, with the payload
            // taken from buildProductKey.
            String jsonString = "{\"sku\":\"" + activity.productSku +
                "\",\"type\":\"subs\",\"consumable\":false,\"payload\":\"" +
                BillingManager.buildProductKey(activity.productSku) + "\"}";
            activity.billingClient.launchPurchaseFlow(activity, jsonString);
        } else {
            activity.runOnUiThread(new HideLoadingRunnable(this));
            Toast.makeText(activity, R.string.ed, Toast.LENGTH_SHORT).show();
        }
    }
}
