/*
 * Lets the parent lay out the child normally, records the top it got, then reapplies a stored
 * vertical offset, so an offset set through setTopAndBottomOffset survives each relayout.
 */
package com.belribex.magical;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

/**
 * Keeps a vertical offset of the child that survives layout passes.
 */
public class ViewOffsetBehavior<V extends View> extends CoordinatorLayout.Behavior<V> {

    private V view;
    private int layoutTop;
    private int topAndBottomOffset;

    public ViewOffsetBehavior() {
    }

    public ViewOffsetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, V child, int layoutDirection) {
        parent.onLayoutChild(child, layoutDirection);
        view = child;
        // Recorded before offsetting; this is the base the applied offset is measured from.
        layoutTop = child.getTop();
        ViewCompat.offsetTopAndBottom(child, topAndBottomOffset);
        return true;
    }

    public boolean setTopAndBottomOffset(int offset) {
        if (topAndBottomOffset == offset) {
            // Returns false when nothing changes and true when the offset was updated.
            return false;
        }
        topAndBottomOffset = offset;
        if (view != null) {
            // Moves by the difference between the wanted and the applied offset: layoutTop 100,
            // top 110 and new offset 25 move it by 15.
            ViewCompat.offsetTopAndBottom(view, offset - (view.getTop() - layoutTop));
        }
        return true;
    }

    public int getTopAndBottomOffset() {
        return topAndBottomOffset;
    }
}
