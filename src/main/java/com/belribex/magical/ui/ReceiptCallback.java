/*
 * Receives the response to the purchase receipt upload posted from
 * SettingActivity.onPaymentResult; both the response and the failure callbacks do nothing with it.
 */
package com.belribex.magical.ui;

import com.belribex.magical.HttpClient2;

import java.io.IOException;

final class ReceiptCallback extends HttpClient2.HttpCallback {

    final SettingActivity activity;

    ReceiptCallback(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResponse(int statusCode, Object response) {
    }

    @Override
    public final void onFailure(IOException e) {
    }
}
