/*
 * A Glide bitmap transformation that previews a filter by running its LUT through a
 * GlFilterRenderer. Equality and the disk cache key both come from the filter's category and
 * filter ids, so Glide can reuse a result per filter.
 */
package com.belribex.magical;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.belribex.entity.FilterData;
import com.belribex.magical.edit.fragment.filter.entity.FilterBean;

import java.security.MessageDigest;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

public class FilterTransform extends BitmapTransformation {
    public static final String TAG = FilterTransform.class.getSimpleName();

    private FilterBean filterBean;
    private final GlFilterRenderer gpuFilter;
    private byte[] cacheKey;

    public FilterTransform(FilterBean data, GlFilterRenderer gpuFilter) {
        this.gpuFilter = gpuFilter;
        this.filterBean = data;
        // The category id's length is included so that different splits cannot collide: category
        // "ab" with filter "c" gives "2:abc", while "a" with "bc" gives "1:abc".
        this.cacheKey = ("com.belribex.magical.edit.fragment.filter.filter.FilterTransform" + String.valueOf(data.getCategoryId()).length() + ":" + data.getCategoryId() + data.getFilterId()).getBytes(Key.CHARSET);
    }

    @Override
    protected final Bitmap transform(BitmapPool bitmapPool, Bitmap toTransform, int outWidth, int outHeight) {
        // A filter without a path leaves the image unchanged.
        if (filterBean != null && !TextUtils.isEmpty(filterBean.getFilterPath())) {
            // The output matches the input's size rather than outWidth and outHeight. The input's
            // pixels are not passed on, because the renderer already holds the source bitmap it
            // was built from.
            Bitmap outBitmap = bitmapPool.get(toTransform.getWidth(), toTransform.getHeight(), Bitmap.Config.ARGB_8888);
            FilterData data = FilterDataLoader.loadFilter(MagicalApplication.instance, filterBean.getFilterPath());
            byte[] lutImage = data.getLutImage();
            byte[] blendImage = data.getBlendImage();
            Bitmap lut = null;
            Bitmap blend = null;
            if (lutImage != null) {
                lut = BitmapFactory.decodeByteArray(lutImage, 0, lutImage.length);
            }
            if (blendImage != null) {
                blend = BitmapFactory.decodeByteArray(blendImage, 0, blendImage.length);
            }
            data.getBlendScaleType();

            // The intensity comes from the loaded FilterData, not from the bean.
            return gpuFilter.process(lut, data.getLutIntensity(), outBitmap);
        } else {
            return toTransform;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof FilterTransform) {
            FilterTransform other = (FilterTransform) o;
            // Transforms are equal only when they use the same filter ids and the same renderer
            // instance.
            return other.filterBean.getCategoryId().equals(filterBean.getCategoryId())
                    && other.filterBean.getFilterId().equals(filterBean.getFilterId())
                    && other.gpuFilter.equals(gpuFilter);
        } else {
            return false;
        }
    }

    @Override
    public final void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(this.cacheKey);
    }

    @Override
    public int hashCode() {
        // A constant hash stays consistent with equals, since equal transforms always share it.
        return "com.belribex.magical.edit.fragment.filter.filter.FilterTransform".hashCode();
    }
}
