/*
 * Handles the result of the subscription query started by the settings screen's restore row. If
 * any returned record passes BillingManager.isValidPurchase, it hands off to
 * SettingActivity.verifyPurchase(true), which finishes the restore. Otherwise it hides the loading
 * indicator and shows a toast, and it also switches the HD preference off unless the result code
 * is 3.
 */
package com.belribex.magical.ui;

import android.widget.Toast;

import com.belribex.artists.R;
import com.belribex.magical.AppPreferences;
import com.belribex.magical.BillingClient;
import com.belribex.magical.BillingManager;

import java.util.List;

final class RestorePurchasesListener implements BillingClient.PurchasesListener {

    final SettingActivity activity;

    RestorePurchasesListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPurchasesResult(int resultCode, List<BillingClient.PurchaseRecord>
        purchases) {
        // The billing connection is closed first, before any outcome is handled.
        activity.billingClient.endConnection();
        boolean isPurchased = false;

        // A non-zero result code or a null list counts as no purchase and lands in the else branch
        // below.
        if (resultCode == 0 && purchases != null) {
            for (BillingClient.PurchaseRecord record : purchases) {
                if (BillingManager.isValidPurchase(record)) {
                    isPurchased = true;
                    break;
                }
            }
        }

        if (isPurchased) {
            activity.verifyPurchase(true);
        } else {
            if (activity != null && !activity.isFinishing()) {
                activity.hideLoading();
            }
            // Code 3 shows string d7 and leaves the HD preference as it is; any other failure
            // turns HD off and shows string fi.
            if (resultCode == 3) {
                Toast.makeText(activity, R.string.d7, Toast.LENGTH_SHORT).show();
            } else {
                AppPreferences.getInstance(activity).setSettingSwitchHd(false);
                Toast.makeText(activity, R.string.fi, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
