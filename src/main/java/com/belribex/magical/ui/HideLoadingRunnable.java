/*
 * Runnable that SettingPurchasesListener hands to runOnUiThread to hide the settings screen's
 * loading indicator.
 */
package com.belribex.magical.ui;

final class HideLoadingRunnable implements Runnable {

    final SettingPurchasesListener parent;

    HideLoadingRunnable(SettingPurchasesListener listener) {
        this.parent = listener;
    }

    @Override
    public final void run() {
        parent.activity.hideLoading();
    }
}
