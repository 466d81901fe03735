/*
 * Vertical counterpart of HorizontalHelper: the main axis is height with top and bottom padding,
 * the other axis is width with left and right padding.
 */
package com.belribex.magical;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 垂直帮助
 */
public final class VerticalHelper extends OrientationHelper {

    public VerticalHelper(RecyclerView.LayoutManager layoutManager) {
        super(layoutManager, (byte) 0);
    }

    @Override
    public final int getStartAfterPadding() {
        return layoutManager.getPaddingTop();
    }

    @Override
    public final int getDecoratedMeasurement(View view) {
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
        // Decorated height includes item decoration insets, with the vertical margins added, e.g.
        // 120 + 4 + 4 = 128.
        return layoutManager.getDecoratedMeasuredHeight(view) + params.topMargin + params.bottomMargin;
    }

    @Override
    public final int getDecoratedMeasurementInOther(View view) {
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
        // The cross-axis size uses the decorated width plus the horizontal margins.
        return layoutManager.getDecoratedMeasuredWidth(view) + params.leftMargin + params.rightMargin;
    }

    @Override
    public final int getTotalSpace() {
        // Usable height inside padding, e.g. 1920 - 24 - 24 = 1872.
        return layoutManager.getHeight() - layoutManager.getPaddingTop() - layoutManager.getPaddingBottom();
    }

    @Override
    public final int getTotalSpaceInOther() {
        return layoutManager.getWidth() - layoutManager.getPaddingLeft() - layoutManager.getPaddingRight();
    }
}
