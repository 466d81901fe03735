/*
 * Gives each item of a horizontal list left and right insets. The first three items get wider
 * spacing, later items get a thin half-dp spacing, and there are no vertical insets.
 */
package com.belribex.magical;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public final class HorizontalSpacingDecoration extends RecyclerView.ItemDecoration {

  private final int spacing;
  private final int halfSpacing;

  public HorizontalSpacingDecoration() {
    spacing = DensityUtils.dpToPx(MagicalApplication.instance, 4);
    // Both sizes are converted from dp once, when the decoration is built, using the application
    // held by MagicalApplication.
    halfSpacing = DensityUtils.dpToPx(MagicalApplication.instance, .5f);
  }

  @Override
  public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
    int position = parent.getChildAdapterPosition(view);

    int left, right;

    // The gaps add up to 4 + 4 = 8 dp between items 0 and 1, 8 + 0 = 8 dp between items 1 and 2,
    // and 0.5 + 0.5 = 1 dp between any later neighbours.
    if (position == 0) {
      right = spacing;
      left = 0;
    } else if (position == 1) {
      left = spacing;
      right = spacing * 2;
    } else if (position == 2) {
      right = halfSpacing;
      left = 0;
    } else {
      left = halfSpacing;
      right = halfSpacing;
    }

    outRect.set(left, 0, right, 0);
  }
}
