package com.belribex.magical;

import android.content.Context;

public final class MyAppGlideModule extends AppImageModule {

    @Override
    public void configureMemoryCache(Context context, ImageLoaderBuilder builder) {
        // 120 * 1024 * 1024 = 125,829,120 bytes.
        builder.setMemoryCache(new MemoryLruCache(120 * 1024 * 1024)); // 120 MB
    }
}
