/*
 * Lays out pager items whose size and opacity shrink as they move away from the center, on top of
 * the ViewPagerLayoutManager base. The constructors only store the minimum scale, the extra
 * spacing, the minimum alpha and the rest offset. The overridden hooks turn these into the item
 * spacing, the starting vertical offset and each child's scale and alpha.
 */
package com.belribex.magical.pins.widget;

import android.view.View;

import com.belribex.magical.pins.ui.custom.ViewPagerLayoutManager;

public class ScalePagerLayoutManager extends ViewPagerLayoutManager {

    private float minScale = 1.0f;
    private int offset2 = 0;
    private float minAlpha = 1.0f;
    private int restPosition = 0;

    public ScalePagerLayoutManager(float minScale, int offset2, float minAlpha, int restPosition) {
        this.minScale = minScale;
        this.offset2 = offset2;
        this.minAlpha = minAlpha;
        this.restPosition = restPosition;
    }

    public ScalePagerLayoutManager(boolean canScroll, float minScale, int offset2, float minAlpha, int restPosition) {
        super(canScroll);
        this.minScale = minScale;
        this.offset2 = offset2;
        this.minAlpha = minAlpha;
        this.restPosition = restPosition;
    }

    @Override
    protected final float computeInterval() {
        // Spacing is the width midway between full and minimum scale plus offset2, truncated. For
        // example, width 200, minScale 0.8 and offset2 10 give 200×0.9+10 = 190.
        return (int) (itemWidth * (minScale + (1 - minScale) / 2) + offset2);
    }

    @Override
    protected final void initVerticalOffset() {
        offsetY = restPosition;
    }

    @Override
    protected final void transformChild(View child, float itemPositionToCenterDiff) {
        //缩放
        int currentPosition = (int) itemPositionToCenterDiff + offsetX;
        // Distance of the item from the left edge that would center it in the available width.
        int diff = Math.abs(currentPosition - (getAvailableWidth() - itemWidth) / 2);
        float horDiff = itemWidth - diff > 0 ? itemWidth - diff : 0;

        // Scale falls linearly from 1 at the center to minScale once the distance reaches one item
        // width. For example, width 200, minScale 0.8 and distance 50 give 150×0.001+0.8 = 0.95.
        float scale = horDiff * ((1 - minScale) / itemWidth) + minScale;
        child.setScaleX(scale);
        child.setScaleY(scale);

        //透明
        float tempAlpha = (minAlpha - 1) / interval * Math.abs(itemPositionToCenterDiff) + 1;
        tempAlpha = tempAlpha < minAlpha ? minAlpha : tempAlpha;
        child.setAlpha(tempAlpha);
    }

}
