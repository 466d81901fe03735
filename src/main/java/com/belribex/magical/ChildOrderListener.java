/*
 * Reacts to stacking-order changes in the sticker layout, and only when the fragment's debug flag
 * is on.
 */
package com.belribex.magical;

import android.view.View;

import com.belribex.magical.pins.widget.ConstraintStickerLayout;

final class ChildOrderListener
        implements ConstraintStickerLayout.OnChildOrderChangeListener {

    final PhotoCollageFragment fragment;

    /**
     * Keeps the fragment so each callback can read its debug flag.
     */
    ChildOrderListener(PhotoCollageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onChildOrderChanged(View view) {
        if (fragment.debug) {
            new StringBuilder().append(view.hashCode()).append(" order change");
        }

    }

}
