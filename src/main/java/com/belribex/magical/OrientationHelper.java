/*
 * Abstract base for measuring RecyclerView children along a main axis and the cross axis, backed
 * by the layout manager passed to the constructor. Subclasses in this package choose the axis; the
 * byte parameter of the package-private constructor is ignored.
 */
package com.belribex.magical;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 方向的帮助
 */
public abstract class OrientationHelper {
    /**
     * 布局管理
     */
    protected final RecyclerView.LayoutManager layoutManager;
    /**
     * 数字缓存大小
     */
    private int cachedSize = Integer.MIN_VALUE;

    /**
     * 临时矩形
     */
    final Rect tempRect = new Rect();

    OrientationHelper(RecyclerView.LayoutManager layoutManager, byte b) {
        this(layoutManager);
    }

    private OrientationHelper(RecyclerView.LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public abstract int getStartAfterPadding();

    public abstract int getDecoratedMeasurement(View view);

    public abstract int getTotalSpace();

    public abstract int getDecoratedMeasurementInOther(View view);

    public abstract int getTotalSpaceInOther();
}
