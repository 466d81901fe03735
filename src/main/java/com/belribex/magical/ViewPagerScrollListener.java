/*
 * Snaps a paging RecyclerView to a page once scrolling stops, then reports the selected page to
 * the layout manager's page listener. The pendingSnap flag carries over between callbacks. It
 * marks that the next idle state follows this listener's own corrective scroll, so that idle
 * should only report the page.
 */
package com.belribex.magical;

import android.support.v7.widget.RecyclerView;

import com.belribex.magical.pins.ui.custom.ViewPagerLayoutManager;

public final class ViewPagerScrollListener extends RecyclerView.OnScrollListener {

  private boolean pendingSnap = false;

  @Override
  public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
    super.onScrollStateChanged(recyclerView, newState);

    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
    if (!(layoutManager instanceof ViewPagerLayoutManager)) {
      pendingSnap = true;
      return;
    }

    ViewPagerLayoutManager.OnPageChangeListener listener = ((ViewPagerLayoutManager) layoutManager)
        .onPageChangeListener;

    if (newState == RecyclerView.SCROLL_STATE_IDLE) {

      if (pendingSnap) {
        if (listener != null) {
          listener.onPageSelected(((ViewPagerLayoutManager) layoutManager).getCurrentPosition());
        }
        pendingSnap = false;
      } else {

        // A non-zero offset is scrolled off along x only. For example, 40 moves the list 40
        // pixels, and the page is reported on the idle that follows.
        int fixOffset = ((ViewPagerLayoutManager) layoutManager).getFixOffset();
        if (fixOffset != 0) {
          recyclerView.smoothScrollBy(fixOffset, 0, null);
          // Set after smoothScrollBy returns, because starting the scroll enters SETTLING, and
          // that branch clears the flag.
          pendingSnap = true;
        } else {
          if (listener != null) {
            listener.onPageSelected(((ViewPagerLayoutManager) layoutManager).getCurrentPosition());
          }
          pendingSnap = false;
        }

      }

    } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {

      // A new drag or fling drops any pending report, so the next idle works out the offset again.
      pendingSnap = false;

    } else if (newState == RecyclerView.SCROLL_STATE_SETTLING) {

      pendingSnap = false;
    }

  }
}
