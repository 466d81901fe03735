/*
 * Slides the cutpaste activity's tool container when the photo preview panel is shown or hidden.
 */
package com.belribex.magical.pins;

import com.belribex.artists.R;
import com.belribex.magical.PhotoPreviewFragment;

final class PanelToggleListener
        implements PhotoPreviewFragment.OnPanelToggleListener
{
    final CutpasteActivity activity;

    PanelToggleListener(CutpasteActivity activity) {
        this.activity = activity;
    }

    public final void onPanelToggle(boolean visible)
    {
        float f;
        // When shown, the tools move down by the R.dimen.ep pixel size; when hidden, they return
        // to translation 0, each over 200 ms.
        if (visible) {
            f = this.activity.getResources().getDimensionPixelSize(R.dimen.ep);
        } else {
            f = 0.0F;
        }
        this.activity.toolContainer.animate().translationY(f).setDuration(200L).start();
    }
}
