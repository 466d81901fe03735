/*
 * Describes one aspect-ratio choice in the crop list: its width and height terms, a selected flag
 * and an icon with two states. The constructor is private, so the 14 objects in RatioPresets are
 * the only instances. Their selected flags are therefore shared by every adapter that shows them.
 * The pair -1:-1 marks the reset entry and 0:0 the free-ratio entry, as CropRatioAdapter reads
 * them.
 */
package com.belribex.magical;

import android.graphics.drawable.StateListDrawable;

import com.belribex.artists.R;

import java.util.ArrayList;
import java.util.List;

public final class CropRatio {
    private CropRatio(int ratioWidth, int ratioHeight, int iconNormal, int iconSelected) {
        this.ratioWidth = ratioWidth;
        this.ratioHeight = ratioHeight;
        this.selected = false;
        this.icon = new StateListDrawable();
        // The icon switches on state_selected, which follows the item view's setSelected in the
        // adapter.
        this.icon.addState(new int[] { -android.R.attr.state_selected },
                MagicalApplication.instance.getResources().getDrawable(iconNormal));
        this.icon.addState(new int[] { android.R.attr.state_selected },
                MagicalApplication.instance.getResources().getDrawable(iconSelected));
    }

    int ratioWidth;
    int ratioHeight;
    boolean selected;
    StateListDrawable icon;

    /**
     * The list is filled when the class first loads, which needs MagicalApplication.instance to be
     * ready so the icons can be loaded. Its order is the order shown on screen.
     */
    static final class RatioPresets {
        static final List<CropRatio> PRESETS = new ArrayList<>();
        static {
            PRESETS.add(new CropRatio(-1, -1, R.drawable.kr, R.drawable.ks));
            PRESETS.add(new CropRatio(0, 0, R.drawable.kp, R.drawable.kq));
            PRESETS.add(new CropRatio(1, 1, R.drawable.k2, R.drawable.k3));
            PRESETS.add(new CropRatio(3, 2, R.drawable.k_, R.drawable.ka));
            PRESETS.add(new CropRatio(5, 3, R.drawable.kh, R.drawable.ki));
            PRESETS.add(new CropRatio(3, 4, R.drawable.kb, R.drawable.kc));
            PRESETS.add(new CropRatio(4, 3, R.drawable.kd, R.drawable.ke));
            PRESETS.add(new CropRatio(4, 5, R.drawable.kf, R.drawable.kg));
            PRESETS.add(new CropRatio(5, 4, R.drawable.kj, R.drawable.kk));
            PRESETS.add(new CropRatio(7, 5, R.drawable.kl, R.drawable.km));
            PRESETS.add(new CropRatio(9, 16, R.drawable.kn, R.drawable.ko));
            PRESETS.add(new CropRatio(16, 9, R.drawable.k6, R.drawable.k7));
            PRESETS.add(new CropRatio(16, 10, R.drawable.k4, R.drawable.k5));
            PRESETS.add(new CropRatio(21, 9, R.drawable.k8, R.drawable.k9));
        }
    }
}
