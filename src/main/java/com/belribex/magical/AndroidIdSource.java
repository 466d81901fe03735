package com.belribex.magical;

import android.content.Context;
import android.provider.Settings;

public final class AndroidIdSource extends IdSource {
    private Context context;

    public AndroidIdSource(Context context) {
        // The key android_id selects this source's config value and items in loadFrom.
        super("android_id");
        this.context = context;
    }

    @Override
    public final String getValue() {
        String androidId = null;

        try {
            androidId = Settings.Secure.getString(this.context.getContentResolver(), "android_id");
            return androidId;
        } catch (Exception e) {
            // If the lookup throws, androidId is still null, so the method returns null instead of
            // propagating the exception.
            return androidId;
        }
    }
}
