/*
 * Glide bitmap transformation that centre-crops an image to the requested size and then rounds
 * each of its four corners with its own radius. The cropped bitmap is painted through a clamped
 * BitmapShader into a rounded-rectangle path on an ARGB_8888 bitmap taken from Glide's pool. Two
 * instances are equal when all four radii match. The disk-cache key bytes are built from the same
 * radii, so images with different rounding are cached apart.
 */
package com.belribex.magical;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

/**
 * 圆角处理
 */
public final class RoundedCornersTransform extends BitmapTransformation {
    /**
     * Radii are in pixels; the Context constructor converts from dp.
     */
    private float topLeftRadius;
    private float topRightRadius;
    private float bottomRightRadius;
    private float bottomLeftRadius;
    private byte[] keyBytes;

    /**
     * Uses the same radius on all corners, e.g. 12 rounds each corner by 12 px.
     */
    public RoundedCornersTransform(float radius) {
        this(radius, radius, radius, radius);
    }

    public RoundedCornersTransform(Context ctx, float topRadius, float topRadius2) {
        // The top two radii go through DensityUtils.dp, and the bottom corners get
        // DensityUtils.dpToPx(ctx, 0).
        this(DensityUtils.dpToPx(ctx, topRadius), DensityUtils.dpToPx(ctx, topRadius2), DensityUtils.dpToPx(ctx, 0), DensityUtils.dpToPx(ctx, 0));
    }

    public RoundedCornersTransform(float topLeftRadius, float topRightRadius, float bottomRightRadius, float bottomLeftRadius) {
        super();
        this.topLeftRadius = topLeftRadius;
        this.topRightRadius = topRightRadius;
        this.bottomRightRadius = bottomRightRadius;
        this.bottomLeftRadius = bottomLeftRadius;

        // The radii are appended as text, e.g. 12, 12, 0, 0 put "12.012.00.00.0" after the prefix.
        keyBytes = ("com.belribex.magical.edit.fragment.filter.shop.GlideRoundTransform" + topLeftRadius + topRightRadius + bottomRightRadius + bottomLeftRadius).getBytes(Key.CHARSET);
    }

    @Override
    protected final Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap bitmap = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
        if (bitmap == null) {
            return null;
        }

        // ARGB_8888 gives the result an alpha channel for the cut-away corners.
        Bitmap result = pool.get(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();

        // The shader paints the cropped pixels at their own positions, so drawing the path copies
        // only the area inside the rounded rectangle.
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);

        RectF rectF = new RectF(0f, 0f, bitmap.getWidth(), bitmap.getHeight());
        // addRoundRect reads x/y radius pairs clockwise from the top-left corner, so each value
        // appears twice to give circular corners.
        float[] radii = {
                topLeftRadius, topLeftRadius, topRightRadius, topRightRadius,
                bottomRightRadius, bottomRightRadius, bottomLeftRadius, bottomLeftRadius
        };

        Path path = new Path();
        path.addRoundRect(rectF, radii, Path.Direction.CW);
        canvas.drawPath(path, paint);
        return result;
    }

    @Override
    public final void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(keyBytes);
    }

    @Override
    public final int hashCode() {
        // Constant for every instance; it stays consistent with equals because equal objects share
        // it, while equals tells different radii apart.
        return ("com.belribex.magical.edit.fragment.filter.shop.GlideRoundTransform").hashCode();
    }

    @Override

    public final boolean equals(Object o) {
        if (o instanceof RoundedCornersTransform) {
            RoundedCornersTransform other = (RoundedCornersTransform) o;
            return topLeftRadius == other.topLeftRadius
                    && bottomLeftRadius == other.bottomLeftRadius
                    && topRightRadius == other.topRightRadius
                    && bottomRightRadius == other.bottomRightRadius;
        }

        return false;
    }
}
