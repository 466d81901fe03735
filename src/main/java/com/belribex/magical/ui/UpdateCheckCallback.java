/*
 * Handles the reply to the update check sent from the settings screen's update row. A body whose
 * parsed code is "1" is stored under AppConfig.updateConfigKey. If that body's data also carries a
 * non-empty forceUpdate value, a non-cancelable UpdateDialog is shown. onComplete clears the guard
 * so the row can send another request.
 */
package com.belribex.magical.ui;

import com.belribex.magical.AppConfig;
import com.belribex.magical.ResponseCallback;
import com.belribex.magical.UpdateDialog;
import com.belribex.magical.UpdateResultParser;
import com.belribex.magical.entity.UpdateAppResult;

final class UpdateCheckCallback extends ResponseCallback {

    final SettingActivity activity;

    UpdateCheckCallback(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess(Object response) {
        String body = (String) response;

        UpdateAppResult result = null;
        // A parse failure leaves result null, which skips both blocks below.
        try {
            result = UpdateResultParser.parse(body);
        } catch (Exception e) {
            //  ignore e;
        }
        if (result != null && result.getCode() != null && "1".equals(result.getCode())) {
            AppConfig.saveValue(activity, AppConfig.updateConfigKey,
                body);
        }
        if (result != null && "1".equals(result.getCode())) {
            if (result.getData() != null) {
                String forceUpdate = result.getData().getForceUpdate();
                // A null or empty forceUpdate value means no dialog, even though the body has
                // already been saved.
                if (forceUpdate == null || "".equals(forceUpdate)) {
                    return;
                }

                UpdateDialog d = new UpdateDialog(activity);
                d.setCancelable(false);
                try {
                    d.show();
                } catch (Exception e) {
                    //  ignore e;
                }
            }
        }
    }

    @Override
    public final void onComplete() {
        // Re-enables the update row, which onClick locked before sending the request.
        activity.updateAllowed = true;
    }
}
