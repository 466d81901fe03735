/*
 * Holds the styling for drawn text (size limits, line and letter spacing, color, stroke, shadow,
 * fill bitmap, angles) and applies it to an Android Paint through fillProperty. Several setters
 * convert their input on the way in, from sp, dp or a percentage, so getters return the stored
 * pixel, em or ARGB value rather than the argument. Most setters return this for chaining. On
 * serialization the typeface and fill bitmap are skipped, so a restored config draws with a null
 * typeface and no bitmap shader.
 */
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader.TileMode;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Layout.Alignment;

import java.io.Serializable;

/**
 * 画笔配置
 *
 */
public class PaintConfig implements Serializable {
    /**
     * Keeping this constant lets configs serialized by the same class shape be read back.
     */
    private static final long serialVersionUID = 3576262112619320430L;
    /**
     * Not set by either constructor except by copying, so a fresh config holds 0 here.
     */
    private float realMaxTextSizePixels;
    //line spacing multiplier
    private float lineSpacingMultiplier = 1.0f;
    //additional line spacing
    private float lineSpacingExtra = 0.0f;
    // 字体大小
    private float maxTextSizePixels;
    private float minTextSizePixels;
    //color
    private int color = 0xff000000;
    /**
     * Range 0 to 255; fillProperty applies it after color, so it replaces the alpha byte of color.
     */
    private int alpha = 0xff;
    // 描边宽度
    private float textStokeWidth = 0.0f;
    private Alignment alignment = Alignment.ALIGN_CENTER;
    //描边色
    private int stokeColor = Color.BLACK;
    //阴影X
    private float mShadowX;
    //阴影Y
    private float mShadowY;
    //阴影半径
    private float mShadowRadius;
    //阴影色
    private int mShadowColor = Color.TRANSPARENT;
    //阴影色透明度
    private int mShadowAlpha;
    //字符间距(Ems)
    private float letterSpace;
    /**
     * Transient, so after deserialization this is null and fillProperty passes null to
     * Paint.setTypeface.
     */
    private transient Typeface mTypeface;
    // 填充图
    private transient Bitmap mFillBitmap;
    /**
     * Both tile modes are kept in the serialized form, but the bitmap they apply to is not.
     */
    private TileMode mFillTileX = TileMode.CLAMP;
    private TileMode mFillTileY = TileMode.CLAMP;
    //文字图片最大行数
    private int mMaxLetter = 10;
    //旋转角度
    private float mAngle;
    //印章 文本旋转角度
    private float mTextAngle;
    //阴影效果
    private int mBlur;
    //颜色
    private int mHue;

    /**
     * Default size range is 6sp to 30sp in pixels; with scaledDensity 3 that gives 18px and 90px.
     */
    public PaintConfig(Context context) {
        minTextSizePixels = convertSpToPx(context, 6);
        maxTextSizePixels = convertSpToPx(context, 30);
    }

    /**
     * Copies every field one by one. The Typeface and Bitmap are shared references, so both
     * configs point at the same objects.
     */
    public PaintConfig(PaintConfig config) {
        this.realMaxTextSizePixels = config.realMaxTextSizePixels;
        this.maxTextSizePixels = config.maxTextSizePixels;
        this.minTextSizePixels = config.minTextSizePixels;
        this.lineSpacingMultiplier = config.lineSpacingMultiplier;
        this.lineSpacingExtra = config.lineSpacingExtra;
        this.letterSpace = config.letterSpace;
        this.color = config.color;
        this.alpha = config.alpha;
        this.textStokeWidth = config.textStokeWidth;
        this.alignment = config.alignment;
        this.stokeColor = config.stokeColor;
        this.mTypeface = config.mTypeface;
        this.mShadowX = config.mShadowX;
        this.mShadowY = config.mShadowY;
        this.mShadowRadius = config.mShadowRadius;
        this.mShadowColor = config.mShadowColor;
        this.mShadowAlpha = config.mShadowAlpha;
        this.mFillBitmap = config.mFillBitmap;
        this.mFillTileX = config.mFillTileX;
        this.mFillTileY = config.mFillTileY;
        this.mMaxLetter = config.mMaxLetter;
        this.mAngle = config.mAngle;
        this.mTextAngle = config.mTextAngle;
        this.mBlur = config.mBlur;
        this.mHue = config.mHue;
    }

    public float getRealMaxTextSizePixels() {
        return realMaxTextSizePixels;
    }

    public void setRealMaxTextSizePixels(float realMaxTextSizePixels) {
        this.realMaxTextSizePixels = realMaxTextSizePixels;
    }

    public float getMaxTextSizePixels() {
        return maxTextSizePixels;
    }

    public PaintConfig setMaxTextSizePixels(float maxTextSizePixels) {
        this.maxTextSizePixels = maxTextSizePixels;
        return this;
    }

    public float getMinTextSizePixels() {
        return minTextSizePixels;
    }

    public PaintConfig setMinTextSizePixels(float minTextSizePixels) {
        this.minTextSizePixels = minTextSizePixels;
        return this;
    }

    /**
     * 行距
     */
    public float getLineSpacingMultiplier() {
        return lineSpacingMultiplier;
    }

    public PaintConfig setLineSpacingMultiplier(float lineSpacingMultiplier) {
        this.lineSpacingMultiplier = lineSpacingMultiplier;
        return this;
    }

    public float getLineSpacingExtra() {
        return lineSpacingExtra;
    }

    public PaintConfig setLineSpacingExtra(float lineSpacingExtra) {
        this.lineSpacingExtra = lineSpacingExtra;
        return this;
    }

    // 对齐格式
    public Alignment getAlignment() {
        return alignment;
    }

    public PaintConfig setAlignment(Alignment align) {
        this.alignment = align;
        return this;
    }

    /**
     * Uses scaledDensity, which follows the user's font-size setting, unlike the density used by
     * dip2px.
     */
    private float convertSpToPx(Context context, float sp) {
        Resources r = context.getResources();
        float px = sp * r.getDisplayMetrics().scaledDensity;
        return px;
    }

    /**
     * Adds 0.5 before truncating to round to the nearest pixel; 2dp at density 2.75 gives 5.5 +
     * 0.5, stored as 6.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Inverse of dip2px with the same rounding; 6px at density 2.75 gives 2.18 + 0.5, returned as
     * 2.
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    public int getColor() {
        return color;
    }


    public PaintConfig setColor(int color) {
        this.color = color;
        return this;
    }

    public int getAlpha() {
        return alpha;
    }


    public PaintConfig setAlpha(int alpha) {
        this.alpha = alpha;
        return this;
    }

    /**
     * 得到原始值。
     */
    public float getTextStokeWidth() {
        return textStokeWidth;
    }

    /**
     * Converts the stored pixel width back to whole dp through px2dip, giving roughly the value
     * passed to setTextStokeWidth.
     */
    public float getTextStokeWidth2Px(Context context) {
        return px2dip(context, textStokeWidth);
    }

    /**
     * The dp argument is stored as whole pixels, so the fraction is lost after rounding.
     */
    public PaintConfig setTextStokeWidth(Context context, float textStokeWidth) {
        this.textStokeWidth = dip2px(context, textStokeWidth);
        return this;
    }

    public int getStokeColor() {
        return stokeColor;
    }


    public PaintConfig setStokeColor(int stokeColor) {
        this.stokeColor = stokeColor;
        return this;
    }

    public Typeface getTypeface() {
        return mTypeface;
    }

    public PaintConfig setTypeface(Typeface typeface) {
        this.mTypeface = typeface;
        return this;
    }

    public float getShadowX() {
        return mShadowX;
    }

    /**
     * Scales the offset like an sp value. setShadowX2Px stores the argument as pixels unchanged.
     */
    public PaintConfig setShadowX(Context context, float shadowX) {
        this.mShadowX = convertSpToPx(context, shadowX);
        return this;
    }

    public PaintConfig setShadowX2Px(float shadowX) {
        this.mShadowX = shadowX;
        return this;
    }


    public PaintConfig setShadowY2Px(float mShadowY) {
        this.mShadowY = mShadowY;
        return this;
    }

    public float getShadowY() {
        return mShadowY;
    }

    public PaintConfig setShadowY(Context context, float shadowY) {
        this.mShadowY = convertSpToPx(context, shadowY);
        return this;
    }

    public float getShadowRadius() {
        return mShadowRadius;
    }

    /**
     * Reads the current offsets, so set X and Y before the radius. A zero radius with a nonzero
     * offset becomes 1, because Paint.setShadowLayer with radius 0 removes the shadow. Zero radius
     * with zero offsets is kept.
     */
    public PaintConfig setShadowRadius(float shadowRadius) {
        if ((this.getShadowX() == 0 && this.getShadowY() == 0) || shadowRadius != 0) {
            this.mShadowRadius = shadowRadius;
        } else {
            this.mShadowRadius = 1;//有偏移时,阴影半径设置为非0  否则阴影不显示
        }
        return this;
    }

    /**
     * 得到影子颜色。
     *
     * @return 影子颜色
     */
    public int getShadowColor() {
        return mShadowColor;
    }

    /**
     * 设置影子颜色。(包含透明)
     *
     * @param argb ARGB颜色值
     * @return PaintConfig
     */
    public PaintConfig setShadowColor(int argb) {
        // Resets the percentage to 100 but leaves the alpha byte of argb as given. A later
        // setShadowAlpha call rewrites that byte.
        this.mShadowColor = argb;
        mShadowAlpha = 100;
        return this;
    }

    /**
     * 将配置应用到画笔(描边宽度、颜色、透明度、字体、字符间距、阴影、填充图)。
     *
     * @param paint
     */
    public void fillProperty(Paint paint) {
        // Color is set before alpha because Paint.setColor also sets alpha. The later setAlpha
        // makes the alpha field win.
        paint.setStrokeWidth(textStokeWidth);// 描边宽度
        paint.setColor(color);
        paint.setAlpha(alpha);
        paint.setTypeface(mTypeface);
        // Paint.setLetterSpacing exists only from API 21, so older devices draw without letter
        // spacing.
        if (Build.VERSION.SDK_INT >= 21) {
            paint.setLetterSpacing(letterSpace);
        }

        // The shadow is always applied here, even when it is all zero.
        fillShadow(paint, true);

        // With no bitmap the Paint's existing shader is left as it was, not cleared.
        if (mFillBitmap != null) {
            paint.setShader(new BitmapShader(mFillBitmap, mFillTileX, mFillTileY));
        }
    }

    /**
     * Passing false removes any shadow layer, for example one left by fillProperty.
     */
    public void fillShadow(Paint paint, boolean shadow) {
        if (shadow) {
            paint.setShadowLayer(mShadowRadius, mShadowX, mShadowY, mShadowColor);
        } else {
            paint.clearShadowLayer();
        }
    }

    /**
     * Measures on a fresh Paint with only size and letter spacing, so typeface and stroke width do
     * not affect the result.
     */
    public float measureWidth(String text, float textSize) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSize);
        if (Build.VERSION.SDK_INT >= 21) {
            paint.setLetterSpacing(letterSpace);
        }
        return paint.measureText(text);
    }


    /**
     * Takes a percentage from 0 to 100 and rebuilds the color with the same RGB; 50 becomes
     * (int)(0.5 × 255) = 127.
     */
    public PaintConfig setShadowAlpha(int shadowAlpha) {
        this.mShadowAlpha = shadowAlpha;
        int red = (mShadowColor & 0xff0000) >> 16;
        int green = (mShadowColor & 0xff00) >> 8;
        int blue = mShadowColor & 0xff;

        mShadowColor = Color.argb((int) (mShadowAlpha / 100.0f * 255), red, green, blue);

        return this;
    }

    public int getShadowAlpha() {
        return mShadowAlpha;
    }

    public float getLetterSpace() {
        return letterSpace;
    }

    public PaintConfig setLetterSpace(float letterSpace) {
        // Maps the input to ems at 0.05 em per 20 units; 20 gives 0.05 and 40 gives 0.1.
        // getLetterSpace returns this em value.
        this.letterSpace = letterSpace / 20f * 0.05f;
        return this;
    }

    public PaintConfig setLetterSpaceByNet(float letterSpace) {
        // Same mapping but 16 units per 0.05 em, so 16 gives 0.05 em.
        this.letterSpace = letterSpace / 16f * 0.05f;
        return this;
    }

    public Bitmap getFillBitmap() {
        return mFillBitmap;
    }

    public PaintConfig setFillBitmap(Bitmap fillBitmap) {
        this.mFillBitmap = fillBitmap;
        return this;
    }

    public TileMode getFillTileX() {
        return mFillTileX;
    }

    public PaintConfig setFillTileX(TileMode fillTileX) {
        this.mFillTileX = fillTileX;
        return this;
    }

    public TileMode getFillTileY() {
        return mFillTileY;
    }

    public PaintConfig setFillTileY(TileMode fillTileY) {
        this.mFillTileY = fillTileY;
        return this;
    }

    public int getMaxLetter() {
        return mMaxLetter;
    }

    /**
     * Unlike most setters this returns void, so it cannot be chained.
     */
    public void setMaxLetter(int maxLetter) {
        this.mMaxLetter = maxLetter;
    }

    public float getAngle() {
        return mAngle;
    }

    public PaintConfig setAngle(float mAngle) {
        this.mAngle = mAngle;
        return this;
    }

    public float getTextAngle() {
        return mTextAngle;
    }

    public PaintConfig setTextAngle(float mTextAngle) {
        this.mTextAngle = mTextAngle;
        return this;
    }

    public int getBlur() {
        return mBlur;
    }

    public PaintConfig setBlur(int mBlur) {
        this.mBlur = mBlur;
        return this;
    }


    public int getHue() {
        return mHue;
    }

    public PaintConfig setHue(int mHue) {
        this.mHue = mHue;
        return this;
    }
}
