/*
 * Maps the orientation-neutral measurements of OrientationHelper onto the horizontal axis: the
 * main axis is width with left and right padding, the other axis is height with top and bottom
 * padding.
 */
package com.belribex.magical;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 水平的帮助
 */
public final class HorizontalHelper extends OrientationHelper {
    public HorizontalHelper(RecyclerView.LayoutManager layoutManager) {
        super(layoutManager, (byte) 0);
    }

    @Override
    public final int getStartAfterPadding() {
        return layoutManager.getPaddingLeft();
    }

    @Override
    public final int getDecoratedMeasurement(View view) {
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
        // Decorated width already includes item decoration insets; the margins are added on top,
        // e.g. 200 + 8 + 8 = 216.
        return layoutManager.getDecoratedMeasuredWidth(view) + params.leftMargin + params.rightMargin;
    }

    @Override
    public final int getDecoratedMeasurementInOther(View view) {
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
        return layoutManager.getDecoratedMeasuredHeight(view) + params.topMargin + params.bottomMargin;
    }

    @Override
    public final int getTotalSpace() {
        // Usable width inside padding, e.g. 1080 - 16 - 16 = 1048.
        return layoutManager.getWidth() - layoutManager.getPaddingLeft() - layoutManager.getPaddingRight();
    }

    @Override
    public final int getTotalSpaceInOther() {
        return layoutManager.getHeight() - layoutManager.getPaddingTop() - layoutManager.getPaddingBottom();
    }
}
