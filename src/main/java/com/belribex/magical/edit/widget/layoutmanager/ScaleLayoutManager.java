/*
 * Scales and fades each item of a ViewPagerLayoutManager by its distance from the centre, and
 * spaces items by centerOffset plus the base's adaptLength. Every public constructor funnels
 * through a Builder whose defaults leave scale and alpha at 1. The private constructor passes
 * orientation and reverseLayout to the base, then copies the visible-item limits into base fields,
 * requesting layout only when a value changes.
 */
package com.belribex.magical.edit.widget.layoutmanager;

import android.content.Context;
import android.view.View;

public class ScaleLayoutManager extends ViewPagerLayoutManager {

    private final float minScale;
    private final float scaleDistance;
    private final float minAlpha;
    private final float maxAlpha;
    private final int centerOffset;

    public ScaleLayoutManager(Context context, int centerOffset) {
        this(new Builder(context, centerOffset));
    }

    public ScaleLayoutManager(Context context, int centerOffset, int orientation) {
        this(withOrientation(new Builder(context, centerOffset), orientation));
    }

    public ScaleLayoutManager(Context context, int centerOffset, int orientation, boolean reverseLayout) {
        this(withOrientation(new Builder(context, centerOffset), orientation, reverseLayout));
    }

    public ScaleLayoutManager(Builder builder) {
        this(builder.context, builder.centerOffset, builder.minScale, builder.scaleDistance, builder.maxAlpha,
                builder.orientation, builder.minAlpha, builder.visibleItemCount, builder.maxVisibleItems,
                builder.reverseLayout);
    }

    private ScaleLayoutManager(Context context, int centerOffset, float minScale, float scaleDistance, float maxAlpha,
            int orientation, float minAlpha, int visibleItemCount, int maxVisibleItems, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        assertNotInLayoutOrScroll(null);
        if (maxVisibleItemCount != maxVisibleItems) {
            maxVisibleItemCount = maxVisibleItems;
            requestLayout();
        }
        assertNotInLayoutOrScroll(null);
        if (this.visibleItemCount != visibleItemCount) {
            this.visibleItemCount = visibleItemCount;
            requestLayout();
        }
        this.centerOffset = centerOffset;
        this.minScale = minScale;
        this.scaleDistance = minAlpha;
        this.minAlpha = scaleDistance;
        this.maxAlpha = maxAlpha;
    }

    /**
     * The helpers let the chained constructors set options inline, since this(...) must be their
     * first statement.
     */
    private static Builder withOrientation(Builder builder, int orientation) {
        builder.orientation = orientation;
        return builder;
    }

    private static Builder withOrientation(Builder builder, int orientation, boolean reverseLayout) {
        builder.orientation = orientation;
        builder.reverseLayout = reverseLayout;
        return builder;
    }

    @Override
    protected final float getItemSpace() {
        return centerOffset + adaptLength;
    }

    @Override
    protected final void transformItem(View itemView, float itemOffset) {
        float itemAbsOffset = Math.abs(offset + itemOffset - offset);
        // Scale falls linearly from 1 at the centre to minScale at adaptLength and stays there
        // beyond; e.g. minScale 0.8, adaptLength 100 and distance 50 give 1 - 0.5 * 0.2 = 0.9.
        float scale = 1 - (Math.min(adaptLength, itemAbsOffset) / adaptLength) * (1.0f - minScale);
        itemView.setScaleX(scale);
        itemView.setScaleY(scale);
        float absItemOffset = Math.abs(itemOffset);
        // Alpha rises linearly from the minAlpha field at the centre to maxAlpha at adaptRange and
        // is clamped to maxAlpha beyond; e.g. 0.5, 1.0, range 200 and offset 100 give 0.75.
        float alpha = minAlpha + ((maxAlpha - minAlpha) / adaptRange * absItemOffset);
        itemView.setAlpha(absItemOffset >= adaptRange ?
                maxAlpha : alpha);
    }

    @Override
    protected final float getIntervalRatio() {
        // A value of zero maps to Float.MAX_VALUE instead of dividing by zero; e.g. 2 gives 0.5.
        return scaleDistance == 0 ? Float.MAX_VALUE : 1f / scaleDistance;
    }

    public static final class Builder {

        /**
         * These shared defaults are copied into each new Builder.
         */
        private static float defaultMaxAlpha = 1.0f;
        private static float defaultScaleDistance = 1.0f;

        private Context context;
        private int orientation;
        private int centerOffset;
        private float minScale;
        private float minAlpha;
        private float scaleDistance;
        private float maxAlpha;
        private boolean reverseLayout;
        private int maxVisibleItems;
        private int visibleItemCount;

        /**
         * This class has no setters, so only orientation and reverseLayout are ever changed, by
         * withOrientation. A maxVisibleItems of Integer.MAX_VALUE and a visibleItemCount of -1 are
         * the values handed to the base.
         */
        public Builder(Context context, int centerOffset) {
            this.centerOffset = centerOffset;
            this.context = context;
            this.orientation = 0;
            this.minScale = 1f;
            this.minAlpha = 1f;
            this.scaleDistance = Builder.defaultScaleDistance;
            this.maxAlpha = Builder.defaultMaxAlpha;
            this.reverseLayout = false;
            this.maxVisibleItems = Integer.MAX_VALUE;
            this.visibleItemCount = -1;
        }


    }
}
