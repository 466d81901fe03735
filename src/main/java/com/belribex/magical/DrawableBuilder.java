/*
 * Fluent builders that turn colours, dp sizes and drawable resources into drawables and set them
 * on views. ShapeBuilder collects fill, gradient, corner and stroke settings and turns them into a
 * GradientDrawable in build. BackgroundStatesDrawableBuilder builds a StateListDrawable, and
 * ImageStatesBuilder builds a LevelListDrawable from drawables added in order. BitmapBuilder wraps
 * a bitmap. Every dp value passes through DensityUtils.dpToPx, so radii and stroke widths are
 * whole pixels. Each builder instance is independent and can be reused.
 */
package com.belribex.magical;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LevelListDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds view backgrounds and images: a rounded, filled, stroked or gradient shape, a drawable per
 * normal/pressed/selected state, one drawable per image level, or a bitmap. Sizes given with a
 * Context are in dp; field values are in px.
 */
public final class DrawableBuilder {

    /**
     * All of these shape factories are interchangeable and return a new builder with zeroed
     * fields: a rectangle, transparent fill, no corner radius and no stroke.
     */
    public static ShapeBuilder create() {
        return new ShapeBuilder();
    }

    public static ShapeBuilder builder() {
        return new ShapeBuilder();
    }

    public static ShapeBuilder getInstance() {
        return new ShapeBuilder();
    }

    public static ShapeBuilder newShape() {
        return new ShapeBuilder();
    }

    public static ShapeBuilder shape() {
        return new ShapeBuilder();
    }

    public static ShapeBuilder newBuilder() {
        return new ShapeBuilder();
    }

    public static ShapeBuilder ofColor() {
        return new ShapeBuilder();
    }

    public static BitmapBuilder ofBitmap() {
        return new BitmapBuilder();
    }

    public static BackgroundStatesDrawableBuilder selector() {
        return new BackgroundStatesDrawableBuilder();
    }

    public static BackgroundStatesDrawableBuilder backgroundStates() {
        return new BackgroundStatesDrawableBuilder();
    }

    public static ImageStatesBuilder imageStates() {
        return new ImageStatesBuilder();
    }

    /**
     * Parses "#rrggbb" or "#aarrggbb"; an empty string means no fill.
     */
    static int parseColor(String color) {
        // Null or empty gives Color.TRANSPARENT (0). Any other string goes to Color.parseColor,
        // which throws IllegalArgumentException when it cannot read the colour.
        return color == null || color.isEmpty() ? Color.TRANSPARENT : Color.parseColor(color);
    }

    public static final class ShapeBuilder {
        /**
         * GradientDrawable.RECTANGLE (0) or OVAL (1).
         */
        public int shape;
        /**
         * Applied in build only while radii is null.
         */
        public float cornerRadius;
        /**
         * Per-corner radii in px, set by corners and cleared by corner; when present, they take
         * precedence over cornerRadius.
         */
        public float[] radii;
        /**
         * Zero or less means build adds no stroke.
         */
        public int strokeWidth;
        public int strokeColor;
        private int solidColor;
        /**
         * When non-null, build makes a gradient and ignores solidColor; only gradient sets it,
         * together with orientation.
         */
        private int[] gradientColors;
        private GradientDrawable.Orientation orientation;

        /**
         * Clearing the gradient makes the last call between color and gradient decide the fill.
         */
        public ShapeBuilder color(int color) {
            solidColor = color;
            gradientColors = null;
            return this;
        }

        public ShapeBuilder color(String color) {
            return color(parseColor(color));
        }

        public ShapeBuilder setColor(int color) {
            return color(color);
        }

        public ShapeBuilder setColor(String color) {
            return color(color);
        }

        public ShapeBuilder solidColor(int color) {
            return color(color);
        }

        public ShapeBuilder solidColor(String color) {
            return color(color);
        }

        public ShapeBuilder solid(int color) {
            return color(color);
        }

        public ShapeBuilder setSolidColor(int color) {
            return color(color);
        }

        public ShapeBuilder setSolidColorHex(String color) {
            return color(color);
        }

        public ShapeBuilder solidColor(Context context, int colorRes) {
            return color(ContextCompat.getColor(context, colorRes));
        }

        public ShapeBuilder colorRes(Context context, int colorRes) {
            return solidColor(context, colorRes);
        }

        public ShapeBuilder solidColorRes(Context context, int colorRes) {
            return solidColor(context, colorRes);
        }

        public ShapeBuilder backgroundColor(Context context, int colorRes) {
            return solidColor(context, colorRes);
        }

        /**
         * solidColor is left as it was; a later color call switches back to a solid fill.
         */
        public ShapeBuilder gradient(GradientDrawable.Orientation orientation, int startColor, int endColor) {
            this.orientation = orientation;
            gradientColors = new int[]{startColor, endColor};
            return this;
        }

        public ShapeBuilder gradient(GradientDrawable.Orientation orientation, String startColor, String endColor) {
            return gradient(orientation, parseColor(startColor), parseColor(endColor));
        }

        public ShapeBuilder setGradient(GradientDrawable.Orientation orientation, int startColor, int endColor) {
            return gradient(orientation, startColor, endColor);
        }

        /**
         * Clearing radii lets this uniform radius take effect even after corners was called.
         */
        public ShapeBuilder corner(int px) {
            cornerRadius = px;
            radii = null;
            return this;
        }

        /**
         * Converts and rounds: 4 dp at density 2.75 is 11 + 0.5 = 11.5, cast to 11 px.
         */
        public ShapeBuilder radius(Context context, float dp) {
            return corner(DensityUtils.dpToPx(context, dp));
        }

        public ShapeBuilder corner(Context context, float dp) {
            return radius(context, dp);
        }

        public ShapeBuilder cornerRadius(Context context, float dp) {
            return radius(context, dp);
        }

        public ShapeBuilder setCornerRadius(Context context, float dp) {
            return radius(context, dp);
        }

        public ShapeBuilder radiusDp(Context context, float dp) {
            return radius(context, dp);
        }

        /**
         * Eight values in dp, two per corner: top-left, top-right, bottom-right, bottom-left.
         */
        public ShapeBuilder corners(Context context, float[] dp) {
            // Each value is converted and rounded on its own, e.g. 3 dp at density 2 gives 6 px;
            // the array keeps the length it was given.
            radii = new float[dp.length];
            for (int i = 0; i < dp.length; i++) {
                radii[i] = DensityUtils.dpToPx(context, dp[i]);
            }
            return this;
        }

        public ShapeBuilder setRadii(Context context, float[] dp) {
            return corners(context, dp);
        }

        public ShapeBuilder border(Context context, float dp, int color) {
            strokeColor = color;
            // The width is rounded to whole px like the radii; a width that rounds to 0 leaves the
            // shape unstroked.
            strokeWidth = DensityUtils.dpToPx(context, dp);
            return this;
        }

        public ShapeBuilder strokeColor(Context context, float dp, int color) {
            return border(context, dp, color);
        }

        public GradientDrawable build() {
            GradientDrawable drawable = gradientColors == null ? new GradientDrawable()
                    : new GradientDrawable(orientation, gradientColors);
            drawable.setShape(shape);
            // A solid colour is set only without a gradient, so the gradient colours passed to the
            // constructor stay in effect.
            if (gradientColors == null) {
                drawable.setColor(solidColor);
            }
            if (radii != null) {
                drawable.setCornerRadii(radii);
            } else {
                drawable.setCornerRadius(cornerRadius);
            }
            if (strokeWidth > 0) {
                drawable.setStroke(strokeWidth, strokeColor);
            }
            return drawable;
        }

        /**
         * Each call builds a new drawable, so one configured builder can style several views
         * without sharing a drawable.
         */
        public void into(View view) {
            view.setBackground(build());
        }

        public void apply(View view) {
            into(view);
        }

        public void applyTo(View view) {
            into(view);
        }
    }

    /**
     * A StateListDrawable: pressed, then selected, then the normal drawable.
     */
    public static final class BackgroundStatesDrawableBuilder {
        public Drawable normal;
        public Drawable pressedDrawable;
        public Drawable selectedDrawable;

        public BackgroundStatesDrawableBuilder setDrawable(Drawable drawable) {
            normal = drawable;
            return this;
        }

        public BackgroundStatesDrawableBuilder selected(Drawable drawable) {
            selectedDrawable = drawable;
            return this;
        }

        public BackgroundStatesDrawableBuilder normal(Context context, int drawableRes) {
            return setDrawable(ContextCompat.getDrawable(context, drawableRes));
        }

        public BackgroundStatesDrawableBuilder addStateDrawable(Context context, int drawableRes) {
            return normal(context, drawableRes);
        }

        public BackgroundStatesDrawableBuilder pressed(Context context, int drawableRes) {
            pressedDrawable = ContextCompat.getDrawable(context, drawableRes);
            return this;
        }

        public BackgroundStatesDrawableBuilder addSelectedDrawable(Context context, int drawableRes) {
            return selected(ContextCompat.getDrawable(context, drawableRes));
        }

        /**
         * A StateListDrawable uses the first entry whose states match. A view that is both pressed
         * and selected therefore shows the pressed drawable. The empty state set matches every
         * state, so normal must be added last to act as the fallback. Null drawables are skipped;
         * with all three null, the list has no entries.
         */
        public StateListDrawable build() {
            StateListDrawable drawable = new StateListDrawable();
            if (pressedDrawable != null) {
                drawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
            }
            if (selectedDrawable != null) {
                drawable.addState(new int[]{android.R.attr.state_selected}, selectedDrawable);
            }
            if (normal != null) {
                drawable.addState(new int[0], normal);
            }
            return drawable;
        }

        public void applyTo(View view) {
            view.setBackground(build());
        }

        public void applyToImage(ImageView view) {
            view.setImageDrawable(build());
        }
    }

    /**
     * A LevelListDrawable whose levels 0, 1, 2... are the drawables in the order added.
     */
    public static final class ImageStatesBuilder {
        /**
         * A drawable's index in this list becomes its level.
         */
        private final List<Drawable> levels = new ArrayList<>();

        public ImageStatesBuilder addStateDrawable(Context context, int drawableRes) {
            levels.add(ContextCompat.getDrawable(context, drawableRes));
            return this;
        }

        public void applyTo(ImageView view) {
            LevelListDrawable drawable = new LevelListDrawable();
            for (int level = 0; level < levels.size(); level++) {
                // The low and high bounds are both the index, so each level selects exactly one
                // drawable: setImageLevel(2) shows the third one added.
                drawable.addLevel(level, level, levels.get(level));
            }
            view.setImageDrawable(drawable);
        }
    }

    public static final class BitmapBuilder {
        private BitmapDrawable drawable;

        public BitmapBuilder bitmap(Resources resources, Bitmap bitmap) {
            drawable = new BitmapDrawable(resources, bitmap);
            return this;
        }

        /**
         * Returns the builder itself; the drawable is already made by bitmap.
         */
        public BitmapBuilder build() {
            return this;
        }

        public void into(View view) {
            // If bitmap was never called, drawable is null and the view's background is removed.
            view.setBackground(drawable);
        }
    }

    /**
     * Per-state text colours, read by the caller to make a ColorStateList.
     */
    public static final class ColorStateListBuilder {
        public final List<int[]> states = new ArrayList<>();
        public final List<Integer> colors = new ArrayList<>();
        public int defaultColor;
    }
}
