package com.belribex.magical;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.belribex.entity.FilterData;

/**
 * Renders one bitmap through a filter's LUT offscreen (GlFilterRenderer). Without a LUT, or when
 * the GL pass gives nothing, the bitmap comes back unchanged.
 */
public final class ImageFilterProcessor {
    private final Context context;
    private final Bitmap bitmap;
    private GlFilterRenderer renderer;

    /** basePath names the caller's filter folder; the filter data already carries its images. */
    public ImageFilterProcessor(Context context, Bitmap bitmap, String basePath) {
        this.context = context;
        this.bitmap = bitmap;
    }

    public void initialize() {
        renderer = new GlFilterRenderer(context, bitmap);
    }

    public Bitmap process(FilterData filterData, Object unused) {
        byte[] lutImage = filterData == null ? null : filterData.getLutImage();
        Bitmap lut = lutImage == null ? null : BitmapFactory.decodeByteArray(lutImage, 0, lutImage.length);
        if (lut == null) {
            return bitmap;
        }
        Bitmap result = renderer.process(lut, filterData.getLutIntensity(), null);
        return result != null ? result : bitmap;
    }

    public void release() {
        if (renderer != null && !renderer.glSurface.destroyed && renderer.glSurface.renderThread != null) {
            renderer.glSurface.renderThread.release();
            renderer.glSurface.destroyed = true;
        }
    }
}
