/*
 * Holds the ImageEditActivity it was built with as a TransformAnimator.AnimationMarker and
 * declares no methods of its own.
 */
package com.belribex.magical.edit;

import com.belribex.magical.TransformAnimator;

final class AnimationMarkerListener implements TransformAnimator.AnimationMarker {

    final ImageEditActivity activity;

    AnimationMarkerListener(ImageEditActivity activity) {
        this.activity = activity;
    }
}
