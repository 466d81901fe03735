/*
 * Splits a fixed spacing across the columns of a grid, so every column loses the same width and
 * each gap between neighbours is the full spacing. It also adds top spacing between rows.
 */
package com.belribex.magical;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Spaces the items of a grid with {@code spanCount} columns.
 */
public final class GridSpacingDecoration extends RecyclerView.ItemDecoration {

  private int spanCount;

  private int spacing;

  private boolean includeTopEdge;

  private boolean reverse;

  private boolean alignReverse;

  private boolean includeBottomEdge;

  public GridSpacingDecoration(int spanCount, int spacing) {
    this.spanCount = spanCount;
    this.spacing = spacing;
    this.reverse = false;
    this.includeTopEdge = true;
    this.alignReverse = false;
    this.includeBottomEdge = false;
  }

  @Override
  public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

    int position = parent.getChildAdapterPosition(view);
    int column = position % spanCount;

    if (reverse) {
      outRect.left = spacing - column * spacing / spanCount;
    } else {
      // With spanCount 3 and spacing 12, the left insets are 0, 4 and 8 and the right insets are
      // 8, 4 and 0. Each column loses 8, and the insets that meet across a gap add up to 12.
      outRect.left = column * spacing / spanCount;
    }
    if (alignReverse) {
      outRect.right = (column + 1) * spacing / spanCount;
    } else {
      outRect.right = spacing - (column + 1) * spacing / spanCount;
    }

    // The first row gets top spacing only when includeTopEdge is set. Every later row always gets
    // it, which spaces the rows apart.
    if (includeTopEdge && position < spanCount) {
      outRect.top = spacing;
    }
    if (position >= spanCount) {
      outRect.top = spacing;
    }

    if (includeBottomEdge) {
      outRect.bottom = spacing;
    }
  }
}
