/*
 * Runnable that puts saved image positions back into collage cells. For each pins sub-canvas, it
 * copies the stored image matrix into the BitmapFillView that is the first child of the
 * RoundFrameLayout at the same index in the canvas fragment's sticker layout. It stops at once if
 * there is no fragment, no pins data, no sub-canvases, or fewer layout children than sub-canvases.
 */
package com.belribex.magical.pins;

import android.view.View;

import com.belribex.magical.BitmapFillView;
import com.belribex.magical.PhotoCollageFragment;
import com.belribex.magical.entity.PinsData;
import com.belribex.magical.entity.PinsSubCanvas;
import com.belribex.magical.pins.widget.RoundFrameLayout;

import java.util.List;

final class RestoreImageMatrices
        implements Runnable
{
    final CutpasteActivity activity;

    RestoreImageMatrices(CutpasteActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        if (this.activity.canvasFragment == null) {
            return;
        }
        PhotoCollageFragment localObject = this.activity.canvasFragment;
        PinsData localPinsData = this.activity.workSpace.getPinsData();
        if (localPinsData == null) {
            return;
        }
        List<PinsSubCanvas> localList = localPinsData.getSubCanvasList();
        if ((localList == null) || (localList.isEmpty())) {
            return;
        }
        // This check ensures getChildAt(i) exists for every sub-canvas index. For example, with 3
        // sub-canvases and 4 children, the first 3 children are updated and the fourth is left
        // alone.
        if ((localObject.stickerLayout == null) || (localObject.stickerLayout.getChildCount() < localList.size())) {
            return;
        }
        int i = 0;
        while (i < localList.size())
        {
            // A cell is skipped, and the loop goes on, when its sub-canvas or matrix is null, its
            // view is not a RoundFrameLayout, or that view's first child is not a BitmapFillView.
            PinsSubCanvas localSubCanvas = localList.get(i);
            if ((localSubCanvas != null) &&
                    (localSubCanvas.getImageMatrix() != null))
            {
                View localView = localObject.stickerLayout.getChildAt(i);
                if ((localView != null) && ((localView instanceof RoundFrameLayout)))
                {
                    RoundFrameLayout localLayout = (RoundFrameLayout)localView;
                    if (localLayout.getChildCount() != 0)
                    {
                        View localChild = localLayout.getChildAt(0);
                        if ((localChild != null) && ((localChild instanceof BitmapFillView))) {
                            ((BitmapFillView)localChild).setMatrixArray(localSubCanvas.getImageMatrix());
                        }
                    }
                }
            }
            i += 1;
        }
    }
}
