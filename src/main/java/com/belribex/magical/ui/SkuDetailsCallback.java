/*
 * Takes the store's answer to the subscription detail query made in SettingActivity.initData. When
 * the result code is 0 and the list is non-empty, it shows the first entry's price through
 * showPrice; any other result leaves the price already on screen.
 */
package com.belribex.magical.ui;

import com.belribex.magical.BillingClient;

import java.util.List;

final class SkuDetailsCallback implements BillingClient.SkuDetailsListener {

    final SettingActivity activity;

    SkuDetailsCallback(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSkuDetailsResult(int resultCode, List<BillingClient.SkuDetails>
        resultList) {
        if (resultCode == 0 && resultList != null) {
            if (resultList.size() > 0) {
                BillingClient.SkuDetails skuDetails = resultList.get(0);
                activity.showPrice(skuDetails.price);
            }
        }
    }
}
