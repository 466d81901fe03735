package com.belribex.magical.pins;

import com.belribex.magical.PhotoCollageFragment;

import java.util.Collections;
import java.util.List;

final class CutpasteActivity$4
        implements PhotoCollageFragment.CollageListener
{
    final CutpasteActivity this$0;

    CutpasteActivity$4(CutpasteActivity paramCutpasteActivity) {
        this.this$0 = paramCutpasteActivity;
    }

    public final void onBackgroundChanged(String paramString1, String paramString2)
    {
        // Swaps the two paths in the pins image list when both are present; if either is missing,
        // the list is unchanged. indexOf matches the first occurrence, so with duplicates only the
        // first copies move.
        List<String> localList = this.this$0.workSpace.getPinsData().getPinsImgList();
        int i = localList.size();
        int k = localList.indexOf(paramString1);
        int j = localList.indexOf(paramString2);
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
            this.this$0.workSpace.getPinsData().setPinsImgList(localList);
        }
    }

    public final void onCanvasSizeChanged(float paramFloat1, float paramFloat2)
    {
        if (this.this$0.stickerView != null)
        {
            // Sizes are truncated toward zero, so 1079.9 becomes 1079.
            this.this$0.stickerView.setCanvasSize((int)paramFloat1, (int)paramFloat2);
            this.this$0.stickerView.invalidate();
        }
    }

    public final void onCleared()
    {
        CutpasteActivity.access$4200(this.this$0);
    }

    public final void onReady()
    {
        // Ignored while a UI refresh is pending. onCanvasReady fires only if isReady also holds.
        if (!this.this$0.pendingUiRefresh)
        {
            CutpasteActivity.access$3700(this.this$0);
            if (this.this$0.isReady()) {
                this.this$0.onCanvasReady();
            }
        }
    }
}
