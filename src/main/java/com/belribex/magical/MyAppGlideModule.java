/*
 * Configures Glide for the app; the annotation lets Glide generate its application module from
 * this class.
 */
package com.belribex.magical;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.module.AppGlideModule;

@GlideModule
public final class MyAppGlideModule extends AppGlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // This is 125,829,120 bytes held in Glide's LRU memory cache.
        builder.setMemoryCache(new LruResourceCache(120 * 1024 * 1024)); // 120 MB
    }
}
