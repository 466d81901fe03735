/*
 * Passes collage canvas callbacks on to CutpasteActivity. When two images trade places, it swaps
 * their paths in the pins image list. Canvas size changes resize and redraw the sticker view, a
 * clear marks the work modified, and the ready signal marks frames ready and, when the activity
 * reports itself ready, starts its canvas-ready handling.
 */
package com.belribex.magical.pins;

import com.belribex.magical.PhotoCollageFragment;

import java.util.Collections;
import java.util.List;

final class CollageCanvasListener
        implements PhotoCollageFragment.CollageListener
{
    final CutpasteActivity activity;

    CollageCanvasListener(CutpasteActivity activity) {
        this.activity = activity;
    }

    /**
     * Swaps the two paths only if both are in the list. For example, with [a, b, c], a first path
     * of a and a second path of c gives [c, b, a]. If either path is missing, indexOf returns -1
     * and the list is left unchanged.
     */
    public final void onBackgroundChanged(String firstPath, String secondPath)
    {
        List<String> localList = this.activity.workSpace.getPinsData().getPinsImgList();
        int i = localList.size();
        int k = localList.indexOf(firstPath);
        int j = localList.indexOf(secondPath);
        boolean bool2 = false;
        boolean bool1;
        if ((k >= 0) && (i > k)) {
            bool1 = true;
        } else {
            bool1 = false;
        }
        if ((j >= 0) && (i > j)) {
            bool2 = true;
        }
        if ((bool1) && (bool2)) {
            Collections.swap(localList, k, j);
            this.activity.workSpace.getPinsData().setPinsImgList(localList);
        }
    }

    public final void onCanvasSizeChanged(float width, float height)
    {
        if (this.activity.stickerView != null)
        {
            // Float sizes are truncated to int, so a width of 719.9 becomes 719.
            this.activity.stickerView.setCanvasSize((int)width, (int)height);
            this.activity.stickerView.invalidate();
        }
    }

    public final void onCleared()
    {
        CutpasteActivity.markModified(this.activity);
    }

    /**
     * Does nothing while a UI refresh is pending. Otherwise it marks frames ready and calls
     * onCanvasReady only if isReady() then returns true.
     */
    public final void onReady()
    {
        if (!this.activity.pendingUiRefresh)
        {
            CutpasteActivity.markFramesReady(this.activity);
            if (this.activity.isReady()) {
                this.activity.onCanvasReady();
            }
        }
    }
}
