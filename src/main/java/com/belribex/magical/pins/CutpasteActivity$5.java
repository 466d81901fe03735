package com.belribex.magical.pins;

import com.belribex.artists.R;
import com.belribex.magical.PhotoPreviewFragment;

final class CutpasteActivity$5
        implements PhotoPreviewFragment.OnPanelToggleListener
{
    final CutpasteActivity this$0;

    CutpasteActivity$5(CutpasteActivity paramCutpasteActivity) {
        this.this$0 = paramCutpasteActivity;
    }

    public final void onPanelToggle(boolean paramBoolean)
    {
        float f;
        // When the flag is true, the tool container slides down by dimension ep over 200 ms;
        // otherwise it returns to 0.
        if (paramBoolean) {
            f = this.this$0.getResources().getDimensionPixelSize(R.dimen.ep);
        } else {
            f = 0.0F;
        }
        this.this$0.toolContainer.animate().translationY(f).setDuration(200L).start();
    }
}
